/*
 * An empty screen that keeps ScreenActivity's default layout, so it shows only its manifest label
 * as a line of text.
 */
package com.drabetro.cloud.activities.consult;

import com.drabetro.cloud.activities.ScreenActivity;

public class ConsultTwoDepartmentActivity extends ScreenActivity {
}
