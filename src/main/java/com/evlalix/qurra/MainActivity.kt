/*
 * Single entry activity that turns on edge-to-edge drawing and hands its whole UI to
 * TargetSdkMarkerApp.
 */
package com.evlalix.qurra

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars.
        enableEdgeToEdge()
        setContent { TargetSdkMarkerApp() }
    }
}
