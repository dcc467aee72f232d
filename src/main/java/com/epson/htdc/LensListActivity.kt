/*
 * Shows the lenses of one projector model and forwards the chosen one to MainActivity. The model
 * and its master data arrive as intent extras. The activity retargets its own intent with
 * setClass, so any other extras it was started with are passed along. A model with exactly one
 * lens skips the list and is forwarded at once.
 */
package com.epson.htdc

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.WindowManager
import android.widget.TextView

import com.epson.htdc.config.GL
import com.epson.htdc.config.ListAdapter
import com.epson.htdc.config.MasterDataEntity
import com.epson.htdc.config.ModelTableEntity
import com.epson.htdc.config.OnRecyclerItemClickListener

import kotlinx.android.synthetic.main.activity_lens_list.*

class LensListActivity : AppCompatActivity() {

    private lateinit var modelTable : ModelTableEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_lens_list)
        // The model extra is required; if it is missing, this line throws.
        modelTable = intent.getParcelableExtra(GL.ARGUMENTS_KEY)!!
        val masterData = intent.getParcelableExtra<MasterDataEntity>(GL.ARGUMENTS_KEY_EXTRA)

        // The subtitle appends the part of data after its first underscore; for example, AB_CD_EF
        // gives CD_EF.
        mToolbar.subtitle = modelTable.model+" - "+modelTable.data?.let { Regex("(?<=_).+").find(it)?.value }
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        intent.setClass(this, MainActivity::class.java)
        intent.putExtra(GL.ARGUMENTS_KEY, modelTable)

        // A single lens needs no choice, so go straight on.
        if(masterData != null && masterData.lens!!.size == 1) {
            intent.putExtra(GL.ARGUMENTS_KEY_EXTRA, masterData)
            startActivity(intent)
            // Finishing removes this screen from the back stack, so going back from MainActivity
            // skips a one-item list.
            finish()
        } else {
            masterData?.let {
                mRecyclerView.adapter = ListAdapter(this, R.layout.item_list, masterData.lens) { itemView, position, item ->
                    itemView.findViewById<TextView>(R.id.mItemText).text = item.name
                }
            }
            mRecyclerView.addOnItemTouchListener(object : OnRecyclerItemClickListener(mRecyclerView) {
                override fun onItemClick(position: Int) {
                    masterData?.let {
                        // Sends a copy that holds only the tapped lens, so MainActivity receives
                        // one lens. If master data is null, MainActivity is started without it.
                        intent.putExtra(GL.ARGUMENTS_KEY_EXTRA, masterData.copy(lens = mutableListOf(masterData.lens[position])))
                    }
                    startActivity(intent)
                }
            })
        }
    }
}
