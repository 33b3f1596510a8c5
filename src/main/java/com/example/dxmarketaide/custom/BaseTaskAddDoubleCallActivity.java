/*
 * Base of the call-back dialing screen: the same number actions as the direct-dialing screen.
 */
package com.example.dxmarketaide.custom;

public class BaseTaskAddDoubleCallActivity extends BaseTaskAddActivity {
}
