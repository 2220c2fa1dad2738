/*
 * Builds a fixed list with one row per Option constant, in declaration order. Adding a constant
 * adds a row, because the item count and each bound row both come from Option.values().
 */
package com.dortedex.avhs.accountdetails

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dortedex.avhs.R

class AccountDetailsAdapter(private val listener: OnOptionClickListener?) : RecyclerView.Adapter<AccountDetailsAdapter.ViewHolder>() {

    interface OnOptionClickListener {
        fun onOptionClicked(option: Option)
    }

    enum class Option(val iconResId: Int, val labelResId: Int) {
        REPORT_A_PROBLEM(R.drawable.ic_report_a_problem, R.string.report_problem),
        LOG_OUT(R.drawable.ic_logout, R.string.log_out)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val cell = LayoutInflater.from(parent.context).inflate(R.layout.account_details_option_cell, parent, false)
        // The cast requires the root of account_details_option_cell to be a RelativeLayout, or it
        // throws ClassCastException.
        return ViewHolder(cell as RelativeLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is used as an index, so 0 is REPORT_A_PROBLEM and 1 is LOG_OUT.
        val option = Option.values()[position]

        holder.icon.setImageResource(option.iconResId)
        holder.label.setText(option.labelResId)
        // With a null listener the rows still render, but taps do nothing.
        holder.itemView.setOnClickListener { listener?.onOptionClicked(option) }
    }

    override fun getItemCount(): Int {
        return Option.values().size
    }

    class ViewHolder(cell: RelativeLayout): RecyclerView.ViewHolder(cell) {
        val icon: ImageView = cell.findViewById<ImageView>(R.id.account_details_option_cell_icon)
        val label: TextView = cell.findViewById<TextView>(R.id.account_details_option_cell_label)
    }
}
