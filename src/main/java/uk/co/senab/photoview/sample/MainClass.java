/*
 * Holds an empty main method that does nothing when run.
 */
package uk.co.senab.photoview.sample;

public class MainClass {
    public static void main(String[] args) {
    }
}
