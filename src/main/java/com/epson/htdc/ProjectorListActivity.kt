/*
 * Lists projector models from DB, narrows them by a text query and the filter dialog, and opens
 * the lens list for a tapped model. The search box watcher and the filter dialog callback both
 * write into terms and then call search. Search rebuilds the visible list from the full model
 * table each time. It also refills modelLensMap, so each shown model maps to master data whose
 * lens list may be cut down to lenses that fit the chosen screen size and throw distance. A tap
 * reads that map, so it sends the lenses left by the most recent search.
 */
package com.epson.htdc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView

import com.epson.htdc.config.DB
import com.epson.htdc.config.GL
import com.epson.htdc.config.ListAdapter
import com.epson.htdc.config.MasterDataEntity
import com.epson.htdc.config.ModelTableEntity
import com.epson.htdc.config.smart
import com.epson.htdc.dialog.ProjectorFilterDialog
import com.epson.htdc.dialog.ProjectorInfoDialog
import kotlinx.android.synthetic.main.activity_projector_list.*

// Stores value under a non-null model; a null model stores nothing.
operator fun <K, V> MutableMap<K, V>.set(model: K?, value: V) {
    if (model != null) put(model, value)
}

class ProjectorListActivity : AppCompatActivity(), Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * Backing list of the adapter. Search refills it in place because the adapter holds this same
     * list instance.
     */
    private val dataSource = ArrayList<ModelTableEntity>()
    /**
     * Maps a model name to the master data passed to the lens list. Search rebuilds it, so it
     * holds entries only for current results.
     */
    private val modelLensMap: MutableMap<String, MasterDataEntity> = mutableMapOf()

    /**
     * Current filters. The text watcher edits query in place, while the filter dialog replaces the
     * whole object.
     */
    private var terms: SearchTerms = SearchTerms()

    private lateinit var imm: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_projector_list)

        DB.init(this)

        imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // count and errorData track models whose master data lookup returns null; they are only
        // printed.
        var count = 0
        val errorData = mutableListOf<String>()
        // Starts with every model shown and maps each one that has master data, so a tap works
        // before any search has run.
        dataSource.apply {
            addAll(DB.modelTableList)
        }.forEach { modelTable: ModelTableEntity ->
            DB.findMasterData(modelTable)?.also {
                modelTable.model?.let { m ->
                    modelLensMap.put(m, it)
                }
            } ?: run {
                modelTable.data?.let {
                    errorData.add(it)
                }
                count++
            }
            System.out.println("--------------------------------------$count")
        }
        System.out.println("*********************************************$errorData")
        mToolbar.inflateMenu(R.menu.menu_projector_list)
        mToolbar.setOnMenuItemClickListener(this)
        // Every edit of the box, including clear(), stores the text as the query and reruns
        // search.
        mSearchBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                terms.query = s?.toString() ?: ""
                search()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        mRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@ProjectorListActivity)
            adapter =
                    ListAdapter(this@ProjectorListActivity, R.layout.item_projector, dataSource) { view: View, position: Int, model ->
                        view.findViewById<TextView>(R.id.mItemText).run {
                            text = model.model
                            setOnClickListener {
                            val intent = Intent(this@ProjectorListActivity, LensListActivity::class.java).apply {
                                putExtra(GL.ARGUMENTS_KEY, dataSource[position])
                                // Yields null for a model without master data; LensListActivity
                                // then builds no list.
                                putExtra(GL.ARGUMENTS_KEY_EXTRA, modelLensMap[dataSource[position].model])
                                // Screen size is passed only when it is set, and it is sent as a
                                // Float.
                                if (terms.screenSize > 0)
                                    putExtra(GL.ARGUMENTS_KEY_SCREEN_SIZE, terms.screenSize.toFloat())
                            }
                                startActivity(intent)
                            }
                        }
                        view.findViewById<ImageButton>(R.id.mItemAction).run {
                            setOnClickListener {
                                ProjectorInfoDialog.newInstance(dataSource[position]).show(
                                        supportFragmentManager,
                                        "info"
                                )
                            }
                        }
                    }
        }

        for (i in 0 until mFilterLayout.childCount) {
            mFilterLayout.getChildAt(i).setOnClickListener(this)
        }
    }

    /**
     * Opens the filter dialog on the current terms with a field id chosen from the tapped view.
     * Category and any unknown view pass 0, and throw distance passes 0 until a screen size is
     * set.
     */
    override fun onClick(v: View?) {
        ProjectorFilterDialog.newInstance(
                terms,
                when (v) {
                    mFilterBrightness -> R.id.mFilterBrightnessMin
                    mFilterResolution -> R.id.mFilterSystemTitle
                    mFilterScreenSize -> R.id.mFilterScreenSize
                    mFilterThrowDistance ->
                        if (terms.screenSize > 0) R.id.mFilterThrowDistanceMin
                        else 0
                    else -> 0
                }
        ).setFilterChangedListener {
            this.terms = it
            it.category?.takeIf {
                it.isNotBlank()
            }?.let {
                with(mFilterCategory) {
                    text = SpannableString("系列\n$it").apply {
                        // The 8dp span covers the label and the newline (three characters), so the
                        // label is small and the value keeps the view's text size. The later spans
                        // end at 4 and 5 for the longer labels.
                        setSpan(AbsoluteSizeSpan(8, true), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } ?: mFilterCategory.run {
                text = "系列"
            }

            it.brightness?.takeIf {
                it.isNotNull()
            }?.let { brightness ->
                mFilterBrightness.let {
                    it.text = SpannableString(
                            when (brightness.condition) {
                                Condition.Equal -> "亮度\n${brightness.min}lm"
                                Condition.Above -> "亮度\n≥ ${brightness.min}lm"
                                Condition.Below -> "亮度\n≤ ${brightness.min}lm"
                                else -> "亮度\n${brightness.min} ~ ${brightness.max}lm"
                            }
                    ).apply {
                        setSpan(AbsoluteSizeSpan(8, true), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } ?: mFilterBrightness.run {
                text = "亮度"
            }

            it.resolution?.takeIf {
                it.isNotBlank()
            }?.let {
                with(mFilterResolution) {
                    text = SpannableString("分辨率\n$it").apply {
                        setSpan(AbsoluteSizeSpan(8, true), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } ?: mFilterResolution.run {
                text = "分辨率"
            }

            // This label is driven by a plain Int. Any size above 0 is shown followed by a double
            // quote; for example, 100 gives 100".
            if (terms.screenSize > 0) mFilterScreenSize.text = SpannableString("屏幕尺寸\n${terms.screenSize}\"").apply {
                setSpan(AbsoluteSizeSpan(8, true), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            else mFilterScreenSize.run {
                text = "屏幕尺寸"
            }

            // Reads terms, which was just replaced by it. Below prints max, Between prints both
            // bounds, and the unit is the lowercased enum name.
            terms.throwDistance?.takeIf {
                it.isNotNull()
            }?.let { distance ->
                mFilterThrowDistance.let {
                    it.text = SpannableString(
                            when (distance.condition) {
                                Condition.Equal -> "投影距离\n${distance.min.smart()} ${terms.throwDistance?.unit?.name?.toLowerCase()}"
                                Condition.Above -> "投影距离\n≥ ${distance.min.smart()} ${terms.throwDistance?.unit?.name?.toLowerCase()}"
                                Condition.Below -> "投影距离\n≤ ${distance.max.smart()} ${terms.throwDistance?.unit?.name?.toLowerCase()}"
                                else -> "投影距离\n${distance.min.smart()} ~ ${distance.max.smart()} ${terms.throwDistance?.unit?.name?.toLowerCase()}"
                            }
                    ).apply {
                        setSpan(AbsoluteSizeSpan(8, true), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } ?: mFilterThrowDistance.run {
                text = "投影距离"
            }

            search()
        }.show(supportFragmentManager, "ProjectorListActivity")
    }

    /**
     * Swaps toolbar items in pairs (search with cancel, filter with close) by hiding the tapped
     * item and showing its partner. Returning false leaves the event unconsumed.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_search -> {
                mSearchBox.visibility = View.VISIBLE
                mSearchBox.requestFocus()
                imm.showSoftInput(mSearchBox, InputMethodManager.SHOW_FORCED)
                item.isVisible = false
                mToolbar.menu.findItem(R.id.menu_cancel).isVisible = true
            }
            R.id.menu_cancel -> {
                // If the box has text, cancel clears it, which reruns search through the watcher.
                // Only a press on an empty or blank box hides the box and the keyboard.
                if (mSearchBox.text.isNullOrBlank()) {
                    mSearchBox.visibility = View.GONE
                    mSearchBox.clearFocus()
                    imm.hideSoftInputFromWindow(mSearchBox.windowToken, 0)
                    item.isVisible = false
                    mToolbar.menu.findItem(R.id.menu_search).isVisible = true
                } else mSearchBox.text.clear()
            }
            R.id.menu_filter -> {
                // Showing the filter bar also opens the dialog immediately through the category
                // button, which passes 0 as the field id.
                mFilterCategory.performClick()
                mFilterLayout.visibility = View.VISIBLE
                item.isVisible = false
                mToolbar.menu.findItem(R.id.menu_close).isVisible = true
            }
            R.id.menu_close -> {
                mFilterLayout.visibility = View.GONE
                item.isVisible = false
                mToolbar.menu.findItem(R.id.menu_filter).isVisible = true
            }
        }
        return false
    }

    /**
     * Rebuilds results from the full model table on each call. It applies query, category,
     * brightness and resolution in turn, then screen size and throw distance, which also refill
     * modelLensMap, and finally refreshes the adapter.
     */
    private fun search() {
        var tlist = mutableListOf<ModelTableEntity>().apply {
            addAll(DB.modelTableList)
        }
        terms.query.takeIf {
            !it.isNullOrBlank()
        }?.let { query ->
            tlist = tlist.filter {
                // Case-insensitive substring match on the model name; every model must have a
                // non-null name here.
                it.model!!.contains(query, true)
            }.toMutableList()
        }
        terms.category.takeIf {
            !it.isNullOrBlank()
        }?.let {
            var tmp = mutableListOf<ModelTableEntity>()
            for (t in tlist) {
                // The chosen category is mapped through GL.getCategoryValue and both sides are
                // compared case-insensitively; a model with a null category throws.
                if (t.category!!.toLowerCase() == GL.getCategoryValue(terms.category!!).toLowerCase())
                    tmp.add(t)
            }
            tlist = tmp
        }
        terms.brightness?.takeIf {
            it.isNotNull()
        }?.let {
            // Equal keeps exact matches, and Above and Below compare against min. Any other
            // condition keeps the inclusive range from min to max; for example, 2000..3000 keeps
            // both 2000 and 3000.
            tlist = when (it.condition) {
                Condition.Equal -> {
                    tlist.filter {
                        it.brightness == terms.brightness?.min
                    }.toMutableList()
                }
                Condition.Above -> {
                    tlist.filter {
                        it.brightness >= terms.brightness?.min!!
                    }.toMutableList()
                }
                Condition.Below -> {
                    tlist.filter {
                        it.brightness <= terms.brightness?.min!!
                    }.toMutableList()
                }
                else -> {
                    tlist.filter {
                        it.brightness >= terms.brightness?.min!! && it.brightness <= terms.brightness?.max!!
                    }.toMutableList()
                }
            }
        }
        terms.resolution.takeIf {
            !it.isNullOrBlank()
        }?.let {
            var tmp = mutableListOf<ModelTableEntity>()
            for (t in tlist) {
                // strip the model prefix and trailing version digits, leaving the resolution name
                if ("(.+_)|(([0-9]|\\.)+$)".toRegex().replace(t.data!!, "").toUpperCase() == terms.resolution!!.toUpperCase()) tmp.add(t)
            }
            tlist = tmp
        }

        // The map is cleared first; below, only surviving models are added back.
        modelLensMap.clear()
        // When a screen size is set, each model keeps only the lenses whose ssMin..ssMax range
        // contains it, and models left with none are dropped. For example, size 100 against lenses
        // 50..300 and 120..500 keeps only the first.
        if (terms.screenSize > 0) {
            tlist.mapNotNull {
                // Every remaining model must have master data here; a null lookup throws.
                Pair(it, DB.findMasterData(it)!!)
            }.filterNot {
                it.second.lens.isEmpty()
            }.mapNotNull { pair ->
                val newLens = pair.second.lens.filter { lens ->
                    terms.screenSize >= lens.ssMin && terms.screenSize <= lens.ssMax
                }
                val newMasterData =
                        pair.second.copy(
                                lens = newLens.toMutableList()
                        )
                // takeIf returns null for an empty lens list, so mapNotNull drops that model;
                // otherwise the trimmed data is stored under the model name.
                pair.first.takeIf {
                    newLens.isNotEmpty()
                }?.apply {
                    modelLensMap[model] = newMasterData
                }
            }.also {
                tlist = it.toMutableList()
            }

            // Throw distance is applied only inside this branch, because its range is computed
            // from the screen size. For models it keeps, it overwrites their map entries with
            // further narrowed lens lists.
            terms.throwDistance?.takeIf {
                it.isNotNull()
            }?.let { filterThrowDistance(tlist, terms.screenSize, it) }?.apply {
                tlist = this
            }
        } else {
            // Without a screen size, each remaining model maps to its full master data; a null
            // lookup leaves the model unmapped.
            for (t in tlist) {
                DB.findMasterData(t)?.also {
                    t.model?.let { m ->
                        modelLensMap.put(m, it)
                    }
                }
            }
        }

        dataSource.apply {
            clear()
            addAll(tlist)
        }
        mRecyclerView.adapter.notifyDataSetChanged()
    }

    /**
     * Keeps models with at least one lens that fits screen size ss and whose throw range at that
     * size overlaps distance, and stores the fitting lenses in modelLensMap. It reloads master
     * data from DB, so each model's full lens list is tested again, not the list trimmed earlier
     * in search.
     */
    private fun filterThrowDistance(
            source: List<ModelTableEntity>,
            ss: Int,
            distance: ThrowDistance
    ): MutableList<ModelTableEntity> {
        val result = mutableListOf<ModelTableEntity>()
        source.mapNotNull {
            Pair(it, DB.findMasterData(it)!!)
        }.filterNot {
            it.second.lens.isEmpty()
        }.mapNotNull { pair ->
            // keep lenses whose throw range at this screen size overlaps the requested distance
            val newLens = pair.second.lens.filter { lens ->
                var tdWMin = if (lens.wideA > 0) ss * lens.wideA + lens.wideB else 0f
                // The wide end is wideA * ss + wideB, or 0 when wideA is not positive. The tele
                // end is teleA * ss + teleB, or equals the wide end when teleA is not positive.
                var tdTMin = if (lens.teleA > 0) ss * lens.teleA + lens.teleB else tdWMin
                // A positive lToF is subtracted from both ends.
                if (lens.lToF > 0) {
                    tdWMin -= lens.lToF
                    tdTMin -= lens.lToF
                }
                // A lens is kept when ss is within ssMin..ssMax and the range tdWMin..tdTMin
                // overlaps distance.min()..distance.max(). For example, with ss 100, wide
                // 0.03*100+0.1 = 3.1 and tele 0.05*100 = 5.0; subtracting lToF 0.2 gives 2.9..4.8,
                // which overlaps 4..6, so the lens is kept.
                ss >= lens.ssMin && ss <= lens.ssMax &&
                        !(tdTMin < distance.min() || tdWMin > distance.max())
            }
            val newMasterData =
                    pair.second.copy(
                            lens = newLens.toMutableList()
                    )
            // A model with no lens left yields null and is dropped; models that remain overwrite
            // their map entry.
            pair.first.takeIf {
                newLens.isNotEmpty()
            }?.apply {
                modelLensMap[model] = newMasterData
            }
        }.also {
            result.addAll(it)
        }
        return result
    }

}
