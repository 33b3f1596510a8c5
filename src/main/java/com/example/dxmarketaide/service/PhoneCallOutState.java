package com.example.dxmarketaide.service;

/**
 * Marks shared between the dialing code and the call-state listeners. CALL_OUT is "task" once
 * TaskCallPhone dials, "task_Call" while that call is off-hook and "external" after it ends.
 * CALL_LINE is "external" while a callback call rings or is off-hook.
 */
public class PhoneCallOutState {
    public static String CALL_OUT = "";
    public static String CALL_LINE = "";
}
