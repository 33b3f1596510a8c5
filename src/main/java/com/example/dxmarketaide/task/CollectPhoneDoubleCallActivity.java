package com.example.dxmarketaide.task;

/**
 * The collect screen as the callback dialing screen opens it; it works the same way.
 */
public class CollectPhoneDoubleCallActivity extends CollectPhoneCompileActivity {
}
