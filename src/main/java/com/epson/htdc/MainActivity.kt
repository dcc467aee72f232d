/*
 * Lets the user pick screen aspect ratio, installation type, unit and room details, and calculates
 * projector placement from them. Every control writes its choice into the shared Options object
 * and then calls updateOptionsLabel. That method reads the original and calculated screen sizes
 * back from Options and fills in the screen size, width and height, brightness per area, throw
 * distance and distance offset labels. It also sets Options.py, which updateProjectorView uses to
 * place the drawing. Options.init in onCreate must run before anything reads Options, and
 * Options.destroy in onDestroy pairs with it.
 */
package com.epson.htdc

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.content.Intent
import com.epson.htdc.config.GL
import com.epson.htdc.config.Options
import com.epson.htdc.config.ProjectorView
import com.epson.htdc.config.ScreenParameter
import com.epson.htdc.config.TypeUnit
import com.epson.htdc.config.display
import com.epson.htdc.config.distance
import com.epson.htdc.config.smart
import com.epson.htdc.dialog.OptionExtraSettingType
import com.epson.htdc.dialog.OptionSettingType
import com.epson.htdc.dialog.OptionsExtraSettingDialog
import com.epson.htdc.dialog.OptionsSettingDialog
import kotlinx.android.synthetic.main.activity_main.*
import kotlin.math.roundToInt

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_main)

        // Must run before the subtitle and updateOptionsLabel, because both read Options.model and
        // Options.len.
        Options.init(this)

        updateOptionsLabel()

        mToolbar.subtitle = "${Options.model.model} - ${Options.len.name}"
        mToolbar.setNavigationOnClickListener { onBackPressed() }

        // 投影距离
        val suffix: List<String> = listOf("ELPLX02S", "ELPLX01S", "ELPLX01", "ELPLX02", "ELPLX03")
        // The match ignores case, and a null lens name gives false. return@forEach only skips to
        // the next suffix rather than leaving the loop, but every match sets the same title, so
        // the result is the same.
        suffix.forEach {
            if (Options.len.name?.contains(it, true) == true) {
                mThrowDistanceTitle.text = "投影距离(L+D)"
                return@forEach
            }
        }

        // Each radio child's tag must be a numeric string. A button is checked only when its tag
        // parses to exactly Options.screenAspectRatio. This runs before the listener below is
        // attached, so the initial check does not call setAspectRatio.
        for(index in 0 until mScreenAspectRatioGroup.childCount)
            if (mScreenAspectRatioGroup.getChildAt(index).tag.toString().toFloat() == Options.screenAspectRatio)
                mScreenAspectRatioGroup.check(mScreenAspectRatioGroup.getChildAt(index).id)

        mScreenAspectRatioGroup.setOnCheckedChangeListener { group, checkedId ->
            Options.setAspectRatio(group.findViewById<View>(checkedId).tag.toString().toFloat())
            updateOptionsLabel()
        }

        // A flex ceiling model is forced to ceiling mounting and the desktop choice is disabled.
        // The listener is attached afterwards, so this initial check does not write
        // Options.installType.
        if (Options.isFlexCellingType) {
            mInstallationTypeGroup.check(R.id.mInstallationTypeCelling)
            mInstallationTypeDesktop.isEnabled = false
        } else {
            mInstallationTypeGroup.check(R.id.mInstallationTypeDesktop)
            mInstallationTypeDesktop.isEnabled = true
        }

        mLensShiftChecker.visibility = if (Options.isSupportLensChecker) View.VISIBLE else View.GONE

        mInstallationTypeGroup.setOnCheckedChangeListener { _, checkedId ->
            Options.installType = if (checkedId == mInstallationTypeDesktop.id) Options.InstallType.DESKTOP else Options.InstallType.CELLING

            updateOptionsLabel()
        }

        // 单位
        mUnitGroup.check(mUnitGroup.getChildAt(0).id)

        mUnitGroup.setOnCheckedChangeListener { group, checkedId ->
            Options.unit = TypeUnit.valueOf(group.findViewById<RadioButton>(checkedId).tag.toString())

            updateOptionsLabel()
        }

        // 选项
        arrayListOf(mOptionScreenSize, mOptionScreenWidthAndHeight, mThrowDistance).forEach {
            // The inner it is the clicked view. It picks the dialog mode, and mOptionScreenSize
            // falls through to SIZE. Confirming in the dialog recalculates all labels.
            it.setOnClickListener {
                OptionsSettingDialog
                    .newInstance(when (it) {
                        mOptionScreenWidthAndHeight -> OptionSettingType.WIDTH_AND_HEIGHT
                        mThrowDistance -> OptionSettingType.THROW_DISTANCE
                        else -> OptionSettingType.SIZE
                    })
                    .setOptionsSettingListener { updateOptionsLabel() }
                    .show(supportFragmentManager, "OptionsSettingDialog")
            }
        }

        arrayListOf(mExtraOptionsCellingHeight, mExtraOptionsFloorToScreenHeight).forEach {
            it.setOnClickListener {
                OptionsExtraSettingDialog
                    .newInstance(if (it == mExtraOptionsCellingHeight) OptionExtraSettingType.CELLING else OptionExtraSettingType.FLOOR)
                    .setOptionsSettingListener { updateOptionsLabel() }
                    .show(supportFragmentManager, "OptionsExtraSettingDialog")
            }
        }

        // The ceiling height and floor-to-screen fields can be edited only while room information
        // is in use.
        mUseRoomInformationSwitch.setOnCheckedChangeListener { _, isChecked ->
            Options.usedRoomInformation = isChecked
            mExtraOptionsCellingHeight.isEnabled = isChecked
            mExtraOptionsFloorToScreenHeight.isEnabled = isChecked

            updateOptionsLabel()
        }

        // The setting plate switch is shown only for flex ceiling models. Its value matters only
        // for ceiling mounting in updateOptionsLabel.
        mUseSettingPlateSwitchLayout.visibility = if (Options.isFlexCellingType) View.VISIBLE else View.GONE
        mUseSettingPlateSwitch.setOnCheckedChangeListener { _, isChecked ->
            Options.usedSettingPlate = isChecked
            updateOptionsLabel()
        }

        mExtraOptionsButton.setOnClickListener {
            // The panel cannot be opened or closed until a screen size exists, meaning either the
            // original or the calculated size is above zero.
            if (Options.original.size <= 0f && Options.calculated.size <= 0f) {
                Snackbar.make(it, "请先设置屏幕参数", Snackbar.LENGTH_SHORT).show()

                return@setOnClickListener
            }

            if (mExtraOptionsLayout.visibility == View.VISIBLE) {
                mExtraOptionsLayout.visibility = View.GONE
                mExtraOptionsButton.text = "附加选项"
                mExtraOptionsButton.setTextColor(Color.parseColor("#757575"))
            } else {
                mExtraOptionsLayout.visibility = View.VISIBLE
                mExtraOptionsButton.text = "收起"
                mExtraOptionsButton.setTextColor(Color.parseColor("#5677FC"))
            }
        }

        mLensShiftChecker.setOnClickListener { startActivity(Intent(this, LensShiftCheckerActivity::class.java)) }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back collapses the open extra options panel instead of leaving, and the event is
        // consumed. If no screen size is set, performClick only shows the snackbar, so the panel
        // stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mExtraOptionsLayout.visibility == View.VISIBLE) {
            mExtraOptionsButton.performClick()

            return true
        } else {
            return super.onKeyUp(keyCode, event)
        }
    }

    /**
     * 已选参数确定后，开始更新视图过程
     */
    fun updateOptionsLabel() {
        // Called at the start so the drawing updates even on the early return below. It is called
        // again at the end to pick up Options.py, which is recalculated in between.
        updateProjectorView()

        if (Options.original.size <= 0f && Options.calculated.size <= 0f) return // no need to update anything

        // 显示选中的屏幕大小
        val target = if (Options.optionsUpdateType == Options.UpdateType.ORIGINAL || Options.optionsUpdateType == Options.UpdateType.ALL) Options.original else Options.calculated
        // target is the original size for ORIGINAL or ALL and the calculated size otherwise. ALL
        // shows both values side by side.
        mOptionScreenSize.text = if (Options.optionsUpdateType == Options.UpdateType.ALL) getString(R.string.option_screen_size_both, Options.original.size.smart(), Options.calculated.size.smart()) else getString(R.string.option_screen_size, target.size.smart())

        // 显示选中的屏幕宽高单位
        val unitName = if (Options.unit != TypeUnit.INCH) GL.getUnitName(Options.unit) else ""
        // For inch, the unit name is left empty.
        mOptionScreenWidthAndHeight.text = if (Options.optionsUpdateType == Options.UpdateType.ALL) getString(R.string.option_screen_width_and_height_both, Options.original.width.display(), Options.calculated.width.display(), Options.original.height.display(), Options.calculated.height.display(), unitName) else getString(R.string.option_screen_width_and_height, target.width.display(), target.height.display(), unitName)

        // 高度：屏幕高度高于吊顶
        if (mUseRoomInformationSwitch.isChecked && (Math.max(Options.original.height, Options.calculated.height) + Options.extraFloorToScreenHeight) > Options.extraCellingHeight) {
            // The label turns red when the taller of the two screen heights plus the
            // floor-to-screen height is above the ceiling height. For example, 160 + 100 = 260 >
            // 250 gives the warning.
            mOptionScreenWidthAndHeight.paint.isFakeBoldText = true
            mOptionScreenWidthAndHeight.setTextColor(Color.WHITE)
            mOptionScreenWidthAndHeight.setBackgroundColor(Color.RED)
        } else {
            mOptionScreenWidthAndHeight.paint.isFakeBoldText = false
            // The label's hint color is used as its normal text color when there is no warning.
            mOptionScreenWidthAndHeight.setTextColor(mOptionScreenWidthAndHeight.currentHintTextColor)
            mOptionScreenWidthAndHeight.setBackgroundColor(Color.TRANSPARENT)
        }

        // 镜高
        val lensHeight = target.height / 2 - target.currentHeight * Options.len.offset - Options.len.bToA
        // lensHeight is half the target height minus currentHeight times len.offset, minus bToA. A
        // ceiling setting plate adds pOffset before the sign test. For example, height 100,
        // currentHeight 100, offset 0.6, bToA 5 gives 50 - 60 - 5 = -15, so py becomes 68; a value
        // of zero or more gives 30.
        if (Options.usedSettingPlate && Options.installType == Options.InstallType.CELLING) {
            Options.py = if (lensHeight + Options.master.pOffset < 0) 68 else 30
        } else {
            Options.py = if (lensHeight < 0) 68 else 30
        }

        // 计算流明
        mIllumination.text = if (Options.optionsUpdateType == Options.UpdateType.ALL) getString(R.string.option_illumination_both, (Options.model.brightness / (Options.original.width.roundToInt() * Options.original.height.roundToInt() * 0.0001)).roundToInt(), (Options.model.brightness / (Options.calculated.width.roundToInt() * Options.calculated.height.roundToInt() * 0.0001)).roundToInt()) else getString(R.string.option_illumination, (Options.model.brightness / (target.width.roundToInt() * target.height.roundToInt() * 0.0001)).roundToInt())

        // 投影距离
        mThrowDistance.text =
                if (Options.throwDistance.first > 0f && Options.throwDistance.second > 0f) getString(R.string.throw_distance_unit, Options.throwDistance.first.distance(), Options.throwDistance.second.distance(), unitName) else getString(R.string.throw_distance_offset_unit, if (Options.throwDistance.first > 0f) Options.throwDistance.first.distance() else Options.throwDistance.second.distance(), unitName)

        val isCellingType: Boolean = Options.installType == Options.InstallType.CELLING
        // 初始计算
        var distanceOffset: Float =
                (Options.original.height / 2f - Options.original.currentHeight * Options.len.offset - Options.len.bToA).toFloat()

        // The first offset always uses the original size, even when target is the calculated one.
        // A ceiling setting plate adds pOffset, as in the lens height above.
        if (Options.usedSettingPlate && isCellingType) {
            distanceOffset += Options.master.pOffset
        }

        // Records whether the first offset was flipped to its magnitude, so the second offset can
        // be shown with a matching sign.
        val isANegativeNumber: Boolean

        // Room mode turns the offset into a distance from the ceiling or floor. For a ceiling
        // mount with offset 20, ceiling 300, floor-to-screen 80 and height 150, the result is 20 +
        // 70 = 90. A desktop mount adds the floor-to-screen height.
        if (Options.usedRoomInformation) {
            mDistanceOffsetTitle.text = getString(if (isCellingType) R.string.distance_from_celling else R.string.distance_from_floor)

            // 吊装："底部距离天花板"减去"不包括设备的吊顶高度"，等于"底部距离天花板"减去（天花板高度-屏幕安装高度-屏幕顶部距离吊顶）
            // 台装："底部距离天花板"减去"底部距离地面"
            if (isCellingType) {
                distanceOffset += Options.extraCellingHeight - Options.extraFloorToScreenHeight - Options.original.height
            }else{
                distanceOffset += Options.extraFloorToScreenHeight
            }

            isANegativeNumber = false
        } else {
            // 不使用房间信息
            mDistanceOffsetTitle.text = getString(R.string.distance_from_screen_edge)

            // Without room information, a negative offset is shown as a positive number.
            if (distanceOffset < 0f) {
                distanceOffset *= -1f
                isANegativeNumber = true
            } else {
                isANegativeNumber = false
            }
        }

        var distanceOffset2: Float

        // A second offset is shown for ALL, or when digital zoom is above 1. In that case the lens
        // offset term is scaled by dZoom and the calculated size is used.
        if (Options.optionsUpdateType == Options.UpdateType.ALL || Options.master.dZoom > 1.0f) {
            distanceOffset2 = (Options.calculated.height / 2f - Options.calculated.currentHeight * Options.len.offset * Options.master.dZoom - Options.len.bToA).toFloat()
            if (Options.usedSettingPlate && isCellingType) {
                distanceOffset2 += Options.master.pOffset
            }

            if (Options.usedRoomInformation) {
                // 吊装："底部距离天花板"减去"不包括设备的吊顶高度"，等于"底部距离天花板"减去（天花板高度-屏幕安装高度-屏幕顶部距离吊顶）
                // 台装："底部距离天花板"减去"底部距离地面"
                distanceOffset2 += if (isCellingType) Options.extraCellingHeight - Options.extraFloorToScreenHeight - Options.calculated.height
                else Options.extraFloorToScreenHeight

            } else if (isANegativeNumber && distanceOffset2 < 0f) {
                // Both offsets were negative, so both are shown as magnitudes.
                distanceOffset2 *= -1f
            } else if (isANegativeNumber) {
                // Only the first was negative. Its flip is undone so both keep their real signs,
                // for example -10 and 5.
                distanceOffset *= -1f
            }

            mDistanceOffset.text = getString(R.string.throw_distance_unit, distanceOffset.display(), distanceOffset2.display(), unitName)
        } else {
            mDistanceOffset.text = getString(R.string.throw_distance_offset_unit, distanceOffset.display(), unitName)
            // Zero is never negative, so in the single-value case the warning below depends only
            // on the first offset.
            distanceOffset2 = 0f
        }

        // Warnings appear only in room mode. Red means both offsets are negative; yellow means one
        // is, which includes a negative first offset in the single-value case.
        if (Options.usedRoomInformation && (distanceOffset < 0f || distanceOffset2 < 0f)) {
            mDistanceOffset.paint.isFakeBoldText = true
            if (distanceOffset < 0f && distanceOffset2 < 0f){
                mDistanceOffset.setTextColor(Color.WHITE)
                mDistanceOffset.setBackgroundColor(Color.RED)
            }else{
                mDistanceOffset.setTextColor(Color.BLACK)
                mDistanceOffset.setBackgroundColor(Color.YELLOW)
            }
        } else {
            mDistanceOffset.paint.isFakeBoldText = false
            mDistanceOffset.setTextColor(mDistanceOffset.currentHintTextColor)
            mDistanceOffset.setBackgroundColor(Color.TRANSPARENT)
        }

        // 附加选项
        mExtraOptionsCellingHeight.text = "${Options.extraCellingHeight.display()} $unitName"
        // The extra option labels are refreshed on every update, so unit changes show up here as
        // well.
        mExtraOptionsFloorToScreenHeight.text = "${Options.extraFloorToScreenHeight.display()} $unitName"

        updateProjectorView()
    }

    /** 投影机视图更新 */
    private fun updateProjectorView() {
        // Options.len.type packs two codes in decimal: the last two digits give the lens type, the
        // hundreds and above give the projector type. For example, 215 gives lensType 15 and
        // pjType 2.
        val lensType = Options.len.type % 100
        val pjType = (Options.len.type-lensType).div(100)
        // The vertical shift from Options.py applies only when the lens has a positive offset;
        // otherwise it is zero.
        val py = if (Options.len.offset > 0) Options.py else 0
        // py is added for desktop mounting and subtracted for ceiling mounting.
        val sign = if (Options.installType == Options.InstallType.DESKTOP) 1 else -1

        // The projector and lens types and the screen center are set only while the view still
        // reports -1.
        if (mProjectorView.pjType == -1 || mProjectorView.lensType == -1) {
            mProjectorView.setType(pjType, lensType)
            mProjectorView.setScreenCenter(if (pjType == 1) 110f else 70f, if (pjType == 1) 148f else 120f)
        }

        // Projector type 1 uses a fixed position and ignores py. Other types sit at y = 120 ± py,
        // so a ceiling mount with py 68 gives 52.
        mProjectorView.locate(if (pjType == 1) 200f else 250f, if (pjType == 1) 70f else 120f + sign *py)
        mProjectorView.invalidate()

    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the shared Options state that was set up by Options.init in onCreate.
        Options.destroy()
    }
}
