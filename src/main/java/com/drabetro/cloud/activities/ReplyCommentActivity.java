/*
 * An empty screen that keeps ScreenActivity's default layout, so it shows only its manifest label
 * as a line of text.
 */
package com.drabetro.cloud.activities;

public class ReplyCommentActivity extends ScreenActivity {
}
