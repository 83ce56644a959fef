/*
 * Role of a route point; SPECIAL marks long jumps and CENTER marks stop centres.
 */
package com.eltetec.services.location;

public enum PointType {
    NORMAL,
    SPECIAL,
    CENTER,
    SPECIALCE_CENTER//停留时间过短 当成奇异点处理
}
