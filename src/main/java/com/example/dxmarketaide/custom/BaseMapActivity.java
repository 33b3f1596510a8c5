/*
 * Base of the task-creation screen, which sets its own layout and header.
 */
package com.example.dxmarketaide.custom;

public class BaseMapActivity extends MyProgressBaseActivity {
}
