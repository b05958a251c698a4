/*
 * Adapts prefecture items to list rows that show each name, with the row's selected state copied
 * from the item's isSelected flag. A holder kept in each row's tag lets recycled rows skip the
 * view lookup.
 */
package jp.co.solnevan.shiftboard.activity.jq.prefecture

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.co.solnevan.shiftboard.R

class PrefectureAdapter(context: Context, items: List<PrefectureAdapter.PrefectureItem>):ArrayAdapter<PrefectureAdapter.PrefectureItem>(context,0,items){

    private class ViewHolder(val textView: TextView)

    data class PrefectureItem(val prefectureCode:String, val prefectureName:String, var isSelected:Boolean)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
       var layoutView = convertView
       val viewHolder:ViewHolder
       /**
        * There is no row to recycle, so the layout is inflated and its TextView looked up once.
        * The TextView is kept in a holder in the tag for later reuse.
        */
       if(layoutView==null){
           layoutView = LayoutInflater.from(context).inflate(R.layout.activity_jq_prefecture_list_item, parent, false)
           val textView = layoutView.findViewById<TextView>(R.id.activity_jq_prefecture_list_item_textview)!!
           viewHolder = ViewHolder(textView = textView)

           layoutView.also{
               it!!.tag = viewHolder
           }
       }else{
           viewHolder = layoutView!!.tag as ViewHolder
       }

       val prefectureItem = getItem(position) as PrefectureItem
       viewHolder.textView.text = prefectureItem.prefectureName
       /**
        * This is set on every bind, so a recycled row does not keep the previous item's selected
        * state.
        */
       viewHolder.textView.isSelected = prefectureItem.isSelected

       return layoutView!!
    }
}
