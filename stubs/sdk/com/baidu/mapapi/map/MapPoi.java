// Stand-in for the Baidu map SDK's MapPoi: a place label tapped on the map (no labels are drawn).
package com.baidu.mapapi.map;

public class MapPoi {
}
