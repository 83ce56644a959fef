/*
 * Motion state of a time segment; UNDEFINED marks one still to be classified.
 */
package com.eltetec.services.location;

public enum MoveType {
    MOVE,STOP,UNDEFINED
}
