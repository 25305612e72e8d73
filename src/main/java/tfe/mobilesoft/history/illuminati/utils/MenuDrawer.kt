/*
 * Builds the content of an expandable menu: eleven groups, each keyed by a localized title and
 * holding an ordered list of ChildModel entries. Every label comes from string resources through
 * the given Context, so the active locale decides the text. The lists are filled first and then
 * written into the caller's LinkedHashMap in group order. Nothing is stored between calls, and the
 * map passed in is the only thing changed, so the caller owns both the map and when it is filled.
 */
package tfe.mobilesoft.history.illuminati.utils

import android.content.Context
import tfe.mobilesoft.history.illuminati.R
import tfe.mobilesoft.history.illuminati.models.ChildModel

/**
 * Has no fields or instance members, so there is never a reason to create it; callers go through
 * the companion, much like a static utility.
 */
class MenuDrawer {
    companion object {
        /**
         * Fills the caller's map instead of returning a new one, and does not clear it first.
         * Entries already present stay in place. A key equal to one of the group titles has its
         * value replaced but keeps its original position, because re-inserting a key does not
         * change LinkedHashMap order. If two group title resources resolve to the same text in
         * some locale, the later put overwrites the earlier one and the map ends with fewer than
         * eleven new keys. A missing resource ID makes getString throw before the map is touched,
         * because all lookups that can fail come before the first put.
         */
        fun loadListMenuDrawerForIlluminati(context: Context, listMenuExpandable: LinkedHashMap<String, List<ChildModel>>) {
            // Each child pairs a shared page_N string with a title specific to this group. The
            // page_N values are reused by every group and restart at page_1, so the first argument
            // alone does not identify a child across groups; only the pair, or the group key plus
            // its position, does. Group 1 is the largest, at fourteen children, and list order
            // here is the order the children are stored in.
            val group1Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_1_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_1_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_1_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_1_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_1_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_1_child_title_6)))
                add(ChildModel(context.getString(R.string.page_7), context.getString(R.string.illuminati_menu_group_1_child_title_7)))
                add(ChildModel(context.getString(R.string.page_8), context.getString(R.string.illuminati_menu_group_1_child_title_8)))
                add(ChildModel(context.getString(R.string.page_9), context.getString(R.string.illuminati_menu_group_1_child_title_9)))
                add(ChildModel(context.getString(R.string.page_10), context.getString(R.string.illuminati_menu_group_1_child_title_10)))
                add(ChildModel(context.getString(R.string.page_11), context.getString(R.string.illuminati_menu_group_1_child_title_11)))
                add(ChildModel(context.getString(R.string.page_12), context.getString(R.string.illuminati_menu_group_1_child_title_12)))
                add(ChildModel(context.getString(R.string.page_13), context.getString(R.string.illuminati_menu_group_1_child_title_13)))
                add(ChildModel(context.getString(R.string.page_14), context.getString(R.string.illuminati_menu_group_1_child_title_14)))
            }

            // Nine children, page_1 through page_9, paired with the group 2 titles; the position
            // in this list matches the number in both resource names.
            val group2Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_2_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_2_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_2_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_2_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_2_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_2_child_title_6)))
                add(ChildModel(context.getString(R.string.page_7), context.getString(R.string.illuminati_menu_group_2_child_title_7)))
                add(ChildModel(context.getString(R.string.page_8), context.getString(R.string.illuminati_menu_group_2_child_title_8)))
                add(ChildModel(context.getString(R.string.page_9), context.getString(R.string.illuminati_menu_group_2_child_title_9)))
            }

            // Ten children. To add one, append it here with page_11 and a new group 3 title
            // resource; no other part of the method needs to change.
            val group3Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_3_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_3_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_3_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_3_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_3_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_3_child_title_6)))
                add(ChildModel(context.getString(R.string.page_7), context.getString(R.string.illuminati_menu_group_3_child_title_7)))
                add(ChildModel(context.getString(R.string.page_8), context.getString(R.string.illuminati_menu_group_3_child_title_8)))
                add(ChildModel(context.getString(R.string.page_9), context.getString(R.string.illuminati_menu_group_3_child_title_9)))
                add(ChildModel(context.getString(R.string.page_10), context.getString(R.string.illuminati_menu_group_3_child_title_10)))
            }

            // Nine children, built the same way as group 2 but from the group 4 title resources.
            val group4Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_4_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_4_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_4_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_4_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_4_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_4_child_title_6)))
                add(ChildModel(context.getString(R.string.page_7), context.getString(R.string.illuminati_menu_group_4_child_title_7)))
                add(ChildModel(context.getString(R.string.page_8), context.getString(R.string.illuminati_menu_group_4_child_title_8)))
                add(ChildModel(context.getString(R.string.page_9), context.getString(R.string.illuminati_menu_group_4_child_title_9)))
            }

            // Five children. Groups 5, 6, 7 and 10 all stop at page_5.
            val group5Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_5_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_5_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_5_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_5_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_5_child_title_5)))
            }

            // Five children, taken from the group 6 title resources.
            val group6Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_6_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_6_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_6_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_6_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_6_child_title_5)))
            }

            // Five children, taken from the group 7 title resources.
            val group7Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_7_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_7_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_7_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_7_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_7_child_title_5)))
            }

            // Six children, page_1 through page_6; group 11 has the same size.
            val group8Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_8_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_8_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_8_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_8_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_8_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_8_child_title_6)))
            }

            // Eight children, page_1 through page_8, paired with the group 9 titles.
            val group9Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_9_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_9_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_9_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_9_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_9_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_9_child_title_6)))
                add(ChildModel(context.getString(R.string.page_7), context.getString(R.string.illuminati_menu_group_9_child_title_7)))
                add(ChildModel(context.getString(R.string.page_8), context.getString(R.string.illuminati_menu_group_9_child_title_8)))
            }

            // Five children, paired with the group 10 titles; note the two-digit group number in
            // these resource names.
            val group10Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_10_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_10_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_10_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_10_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_10_child_title_5)))
            }

            // Six children, the last group built before the map is written.
            val group11Children = mutableListOf<ChildModel>().apply {
                add(ChildModel(context.getString(R.string.page_1), context.getString(R.string.illuminati_menu_group_11_child_title_1)))
                add(ChildModel(context.getString(R.string.page_2), context.getString(R.string.illuminati_menu_group_11_child_title_2)))
                add(ChildModel(context.getString(R.string.page_3), context.getString(R.string.illuminati_menu_group_11_child_title_3)))
                add(ChildModel(context.getString(R.string.page_4), context.getString(R.string.illuminati_menu_group_11_child_title_4)))
                add(ChildModel(context.getString(R.string.page_5), context.getString(R.string.illuminati_menu_group_11_child_title_5)))
                add(ChildModel(context.getString(R.string.page_6), context.getString(R.string.illuminati_menu_group_11_child_title_6)))
            }

            // Writes the groups in a fixed sequence, so a map that started empty iterates group 1
            // first and group 11 last. Each builder is converted with toList, which copies it into
            // a new read-only List, so the map receives the List type it declares rather than the
            // MutableList builders. Counting all eleven groups, an empty map ends with 82
            // children: 14 + 9 + 10 + 9 + 5 + 5 + 5 + 6 + 8 + 5 + 6.
            listMenuExpandable.apply {
                // Worked example on an empty map: after this put, the first key is the text of
                // illuminati_menu_group_title_1, and its value is a fourteen-element list whose
                // first entry pairs page_1 with illuminati_menu_group_1_child_title_1.
                put(context.getString(R.string.illuminati_menu_group_title_1), group1Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_2), group2Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_3), group3Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_4), group4Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_5), group5Children.toList())
                // The keys are only as unique as the resource texts. If group title 6 resolved to
                // the same text as group title 5, this put would replace group 5's five children
                // with group 6's, and that key would stay in fifth position.
                put(context.getString(R.string.illuminati_menu_group_title_6), group6Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_7), group7Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_8), group8Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_9), group9Children.toList())
                put(context.getString(R.string.illuminati_menu_group_title_10), group10Children.toList())
                // The last insertion. LinkedHashMap is not synchronized, so if another thread
                // reads or writes the same map during this call, the caller has to coordinate that
                // access; the method itself takes no lock.
                put(context.getString(R.string.illuminati_menu_group_title_11), group11Children.toList())
            }
        }
    }

}
