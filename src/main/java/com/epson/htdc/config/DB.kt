/*
 * Loads three JSON assets into shared in-memory lists: master data as parsed, model rows merged
 * with their matching device row, and the distinct resolution names taken from the models' data
 * field. init must run before the lists or findMasterData are used, and it clears the lists first
 * so repeated calls don't duplicate entries.
 */
package com.epson.htdc.config

import android.content.Context

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

object DB {

    val masterDataList = ArrayList<MasterDataEntity>()
    val modelTableList = ArrayList<ModelTableEntity>()
    val resolutionList = ArrayList<String>()




    fun init(context: Context) {

        masterDataList.clear()
        modelTableList.clear()
        resolutionList.clear()

        val assets = context.assets

        /* asset device_table */
        val strDeviceTable = assets.open("device_table.json").bufferedReader().use {
            it.readText()
        }

        val jArray = JSON.parseArray(strDeviceTable)
        val jDeviceTable = jArray.toJavaList(JSONObject::class.java)


        /* asset master_data */
        val strMasterData = assets.open("master_data.json").bufferedReader().use {
            it.readText()
        }

        /* 解析 master_data */
        masterDataList.addAll(JSON.parseArray(strMasterData, MasterDataEntity::class.java))

        /* asset model_table */
        val strModelTable = assets.open("model_table.json").bufferedReader().use {
            it.readText()
        }

        /* combine model_table with device_table*/
        val jMT = JSON.parseArray(strModelTable)
        for (mt in jMT) {
            mt as JSONObject
            val dt = jDeviceTable.find { it.getString("model") == mt.getString("model") } ?: continue
            // Device fields overwrite model fields with the same key; a model with no matching
            // device row is kept unchanged.
            dt.forEach { mt.put(it.key, it.value) }
        }

        /* 解析 model_table */
        modelTableList.addAll(JSON.parseArray(jMT.toJSONString(), ModelTableEntity::class.java))
        //解析所有 resolution
        modelTableList.forEach {
            var data = it.data
            if(data!=null){
                // Drops everything through the last underscore and any trailing digits and dots,
                // e.g. "X_WXGA2.0" becomes "WXGA".
                data = data.replace("(.+_)|(([0-9]|\\.)+$)".toRegex(),"")
                if(!resolutionList.contains(data))
                    resolutionList.add(data)
            }
        }
    }

    fun findMasterData(model: ModelTableEntity): MasterDataEntity? {
        // Returns null when no master entry has the model's data value.
        return masterDataList.firstOrNull { it.data == model.data }
    }

}
