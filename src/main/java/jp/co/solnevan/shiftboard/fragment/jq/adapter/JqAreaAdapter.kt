/*
 * Binds each area entry into a row of an area selection list, inflating a row only when no
 * recycled row is passed in and otherwise reusing the holder kept in the row's tag. Each bind sets
 * the title and detail text from the item. The indicator's visibility comes from one flag fixed at
 * construction, so every row shows or hides it alike.
 */
package jp.co.solnevan.shiftboard.fragment.jq.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.boolToVisible

/**
 * エリア選択画面リスト用アダプター
 */
class JqAreaAdapter(
    context: Context,
    items: List<Item>,
    private val showIndicator: Boolean
) : ArrayAdapter<JqAreaAdapter.Item>(context, 0, items) {
    /**
     * One area row's data; only title and detail are shown here, while areaCd and prefectures just
     * travel with the item.
     */
    data class Item(
        val title: String, // タイトル
        val detail: String, // 詳細
        val areaCd: String, // エリアコード
        val prefectures: List<Pair<String, String>> // 都道府県リスト
    )

    private class ViewHolder(
        var titleTextView: TextView,
        var detailTextView: TextView,
        var indicatorView: View
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                R.layout.fragment_jq_area_listitem, parent, false
            )
            holder = ViewHolder(
                titleTextView = view.findViewById<TextView>(R.id.fragment_jq_area_listitem_title_textView)!!,
                detailTextView = view.findViewById<TextView>(R.id.fragment_jq_area_listitem_detail_textView)!!,
                indicatorView = view.findViewById<View>(R.id.fragment_jq_area_listitem_indicator_view)!!
            )
            // The holder is stored in the tag so the recycled branch can skip the lookups.
            view.tag = holder
        } else {
            view = convertView
            holder = (view.tag as ViewHolder)
        }
        val item = getItem(position)!!
        holder.titleTextView.text = item.title
        holder.detailTextView.text = item.detail
        /**
         * Set on every bind, since a recycled row may come from an adapter with a different flag.
         */
        holder.indicatorView.visibility = showIndicator.boolToVisible()
        return view
    }
}
