package com.nornenix.adapter

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Spinner rows of the given layout, each text set on the view textViewId.
 */
class CustomSpinnerAdapter(context: Context, layout: Int, textViewId: Int, items: ArrayList<String>) :
    ArrayAdapter<String>(context, layout, textViewId, items)

/** NPAdharpay's name for the same adapter. */
typealias ServiceAdapter = CustomSpinnerAdapter
