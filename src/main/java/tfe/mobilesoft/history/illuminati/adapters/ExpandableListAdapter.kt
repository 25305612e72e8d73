/*
 * Shows a list of group names and, under each, the name and title of that group's ChildModel
 * items, for an ExpandableListView. Each group position is looked up in mListParent, and the
 * resulting name is the key into mListChild. Group and child rows are inflated once and then
 * reused. Each row keeps a holder in its tag, so a reused row only gets new text and a new icon.
 */
package tfe.mobilesoft.history.illuminati.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.models.ChildModel

/**
 * mListParent sets the order and number of groups. Duplicate names in mListParent would share one
 * child list in mListChild.
 */
class ExpandableListAdapter(
    private val mContext: Context,
    private val mListParent: List<String>,
    private val mListChild: Map<String, List<ChildModel>?>
) :
    BaseExpandableListAdapter() {

    override fun getChild(
        groupPosition: Int,
        childPosition: Int
    ): ChildModel {

        // Throws if the group name has no entry, its list is null, or childPosition is out of
        // range. Every name in mListParent needs a non-null list in mListChild.
        return mListChild[mListParent[groupPosition]]?.get(
            childPosition
        )!!

    }

    override fun getChildId(
        groupPosition: Int,
        childPosition: Int
    ): Long {
        // Ids are plain positions, so they change whenever the data changes; hasStableIds reports
        // this as false.
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {

        var view = convertView

        val holder: ChildViewHolder

        val child = getChild(groupPosition, childPosition)

        if (view == null) {

            val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The parent is passed so the row gets the parent's layout params, but attachToRoot is
            // false because the list adds the row itself.
            view = layoutInflater.inflate(R.layout.list_group_child, parent, false)

            holder = ChildViewHolder()

            // Views are looked up once here and cached in the holder. If an id is missing, the
            // field stays null and the ?. calls below skip it.
            holder.tvName = view!!.findViewById(R.id.tvName)
            holder.tvTitle = view.findViewById(R.id.tvTitle)

            view.tag = holder

        } else {
            // Recycled child rows always carry the ChildViewHolder set when they were inflated.
            holder = view.tag as ChildViewHolder
        }

        holder.tvName?.text = child.name
        holder.tvTitle?.text = child.title

        return view

    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Like getChild, this throws if the group name has no entry or its list is null.
        return mListChild[mListParent[groupPosition]]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return mListParent[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mListParent.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return  groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {

        var view = convertView
        val holder: GroupViewHolder
        // The cast holds because getGroup returns an element of mListParent.
        val group = getGroup(groupPosition) as String

        if (view == null) {

            val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.list_group_header, parent, false)

            holder = GroupViewHolder()

            holder.tvTitleGroup = view!!.findViewById(R.id.tvTitleGroup)
            holder.imgBtnExpand = view.findViewById(R.id.imgBtnExpand)

            view.tag = holder

        } else {
            // Relies on group rows being passed back here only as group rows, so the tag is a
            // GroupViewHolder.
            holder = view.tag as GroupViewHolder
        }


        holder.tvTitleGroup?.text = group

        // The icon must be set on every bind because a reused row may still show the arrow for its
        // previous state.
        if (isExpanded) {
            holder.imgBtnExpand?.setImageResource(R.drawable.ic_expand_up)

        } else {
            holder.imgBtnExpand?.setImageResource(R.drawable.ic_expand_down)

        }

        return view

    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Returning true lets taps on child rows reach the list's child click listener.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


    // inner class

    inner class ChildViewHolder {

        var tvName: TextView? = null
        var tvTitle: TextView? = null

    }

    inner class GroupViewHolder {

        var tvTitleGroup: TextView? = null
        var imgBtnExpand: ImageView? = null

    }



}
