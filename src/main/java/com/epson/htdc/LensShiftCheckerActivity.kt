/*
 * Shows the lens shift view with a back button. Each callback from the view is copied into three
 * labels: screen size, horizontal shift and vertical shift, which the view supplies as ready-made
 * text.
 */
package com.epson.htdc

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import kotlinx.android.synthetic.main.activity_lens_shift_checker.*

class LensShiftCheckerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_lens_shift_checker)

        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        mLensShiftView.setOnShiftCallback { size, horizontal, vertical ->
            mLensShiftScreenSize.text = size
            mLensShiftHorizontal.text = horizontal
            mLensShiftVertical.text = vertical
        }
    }

}
