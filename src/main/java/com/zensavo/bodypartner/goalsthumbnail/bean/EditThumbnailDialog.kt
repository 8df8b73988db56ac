/*
 * A bottom sheet offering two goal actions, "modify goal" and "new goal", each shown as a text and
 * an image, and it reports every tap to one listener as the tapped view's id. onCreateView
 * inflates the layout, sets the Montserrat fonts and wires all four views to the same forwarding
 * call. The listener is read only when a tap happens, so setListener can be called before or after
 * the view is built; taps before any listener is set are ignored.
 */
package com.zensavo.bodypartner.goalsthumbnail.bean

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zensavo.bodypartner.R

class EditThumbnailDialog : BottomSheetDialogFragment() {

    /**
     * Null until setListener is called; the click handlers check it at tap time.
     */
    private var listener: BottomSheetListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val v = inflater.inflate(R.layout.bottom_sheet, container, false)

        val tvTitle = v.findViewById<TextView>(R.id.tv_dial_title)
        val tvModifyGoal = v.findViewById<TextView>(R.id.tv_modify_goal)
        val tvNewGoal = v.findViewById<TextView>(R.id.tv_new_goal)
        val imModifyGoalArrow = v.findViewById<ImageView>(R.id.im_modify_goal)
        val imNewGoal = v.findViewById<ImageView>(R.id.im_new_goal)
        val montserratRegular = Typeface.createFromAsset(activity?.assets, "fonts/Montserrat-Regular.otf")
        val montserratLight = Typeface.createFromAsset(activity?.assets, "fonts/Montserrat-Light.otf")
        tvTitle.typeface = montserratRegular
        tvModifyGoal.typeface = montserratLight
        tvNewGoal.typeface = montserratLight

        // Here v is the clicked view, not the inflated root, so the text and the arrow for the
        // same action send different ids.
        tvModifyGoal.setOnClickListener { v ->
            listener?.onDialogBottomButtonClicked(v.id)
        }
        tvNewGoal.setOnClickListener { v ->
            listener?.onDialogBottomButtonClicked(v.id)
        }
        imModifyGoalArrow.setOnClickListener { v ->
            listener?.onDialogBottomButtonClicked(v.id)
        }
        imNewGoal.setOnClickListener { v ->
            listener?.onDialogBottomButtonClicked(v.id)
        }

        return v
    }

    fun setListener(bottomSheetListener: BottomSheetListener) {
        listener = bottomSheetListener
    }

    /**
     * The id is one of tv_modify_goal, tv_new_goal, im_modify_goal or im_new_goal, so an
     * implementation must map two ids to each action.
     */
    interface BottomSheetListener {
        fun onDialogBottomButtonClicked(id: Int)
    }


}
