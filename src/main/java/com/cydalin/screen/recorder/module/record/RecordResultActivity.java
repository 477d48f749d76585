/*
 * An empty result activity with no members of its own.
 */
package com.cydalin.screen.recorder.module.record;

import androidx.appcompat.app.AppCompatActivity;

public class RecordResultActivity extends AppCompatActivity {
}
