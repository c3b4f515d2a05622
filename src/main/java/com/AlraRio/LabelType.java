/*
 * RFID tag types passed to readTag; the tests expect GB and GM to be rejected.
 */
package com.AlraRio;

/**
 * RFID标签类型
 */
public enum LabelType {
    UHF, GJB, HF, GB, GM
}
