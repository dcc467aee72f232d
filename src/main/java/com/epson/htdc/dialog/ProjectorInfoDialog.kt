/*
 * Shows a projector model's details in a dialog. The caller builds it through newInstance, which
 * stores the ModelTableEntity as a parcelable argument. onViewCreated reads that entity back,
 * fills the title, image and spec views, and makes taps on the outer layout, the cancel button or
 * the back key close the dialog. onStart then makes the window transparent, full width and only as
 * tall as its content.
 */
package com.epson.htdc.dialog

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.epson.htdc.R
import com.epson.htdc.config.GL
import com.epson.htdc.config.ModelTableEntity

class ProjectorInfoDialog : DialogFragment() {

    companion object {
        /**
         * Passing the entity through the arguments bundle lets Android restore it when the
         * fragment is recreated, which a constructor parameter would not survive.
         */
        fun newInstance(model: ModelTableEntity): ProjectorInfoDialog {
            val fragment = ProjectorInfoDialog()
            val bundle = Bundle()
            bundle.putParcelable(GL.ARGUMENTS_KEY, model)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_projector_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            val modelTableEntity = it.getParcelable<ModelTableEntity>(GL.ARGUMENTS_KEY)
            modelTableEntity?.let {
                requireView().findViewById<TextView>(R.id.mInfoTitle).text = modelTableEntity.model
                try {
                    requireView().findViewById<ImageView>(R.id.mInfoImage).apply {
                        // The asset name is the model with all spaces removed, so "EB 1" loads
                        // images/EB1.png. A null model turns into the literal text
                        // "images/null.png".
                        val bitmap = resources.assets.open("images/${modelTableEntity.model?.replace(Regex(" *"), "")}.png").use {
                            BitmapFactory.decodeStream(it)
                        }
                        setImageBitmap(bitmap)
                    }
                } catch (e: Exception) {
                    // A missing asset or a failed open lands here, and resource id 0 leaves the
                    // image view empty.
                    requireView().findViewById<ImageView>(R.id.mInfoImage).setImageResource(0)
                }
                // A null category leaves the view blank. Otherwise GL.getCategoryName turns the
                // value into display text.
                requireView().findViewById<TextView>(R.id.mInfoCategory).text = modelTableEntity.category?.let { GL.getCategoryName(it) }
                requireView().findViewById<TextView>(R.id.mInfoColorBrightness).text = modelTableEntity.colorBrightness
                requireView().findViewById<TextView>(R.id.mInfoResolution).text = modelTableEntity.resolution
                requireView().findViewById<TextView>(R.id.mInfoContrastRatio).text = modelTableEntity.contrastRatio
                requireView().findViewById<TextView>(R.id.mInfoWeight).text = modelTableEntity.weight
                // Each boolean spec picks one of two fixed labels.
                requireView().findViewById<TextView>(R.id.mInfoLaserLightSource).text = if(modelTableEntity.laserLightSource) "激光" else "灯泡"
                requireView().findViewById<TextView>(R.id.mInfoReplaceableLens).text = if(modelTableEntity.replaceableLens) "支持" else "不支持"
                requireView().findViewById<TextView>(R.id.mInfoFingerInteraction).text = if (modelTableEntity.fingerInteraction) "支持" else "不支持"
            }
        }

        // Consumes clicks on the content so they don't reach the outer layout and dismiss the dialog
        requireView().findViewById<LinearLayout>(R.id.mInfoContentLayout).setOnClickListener {}
        // mInfoLayout is the outer area, so a tap outside the content dismisses the dialog.
        // dismissAllowingStateLoss also works after the state has been saved.
        requireView().findViewById<LinearLayout>(R.id.mInfoLayout).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageButton>(R.id.mInfoCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // A transparent window background lets only the layout's own background show.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The listener returns true for the back key, so the default back handling does not run
        // after the dismiss.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            var consumed = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissAllowingStateLoss()
                consumed = true
            }
            consumed
        }
    }
}
