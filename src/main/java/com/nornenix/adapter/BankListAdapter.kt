package com.nornenix.adapter

import android.content.Context
import android.widget.ArrayAdapter

import com.nornenix.model.Bank

/**
 * The bank list of the AEPS screens' AutoCompleteTextView: rows of the given layout (a TextView)
 * showing each bank's name, filtered by what the user types.
 */
class BankListAdapter(context: Context, layout: Int, banks: ArrayList<Bank>) :
    ArrayAdapter<Bank>(context, layout, banks)

/** NPAdharpay's name for the same adapter. */
typealias BankAdapter = BankListAdapter
