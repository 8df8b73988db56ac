/*
 * Shows a one-row connection banner whose background, icon, text and action-button visibility all
 * come from a single ConnectionState value. Assigning the state property stores the value and then
 * runs four private mappers, each of which reads the stored field and switches on it. Construction
 * inflates the layout into this view and caches its child views. The action button passes the
 * current state to a listener the caller registers, and that listener must be set before the first
 * click.
 */
package com.zensavo.bodypartner.legacy.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.zensavo.bodypartner.R

class ConnectionStatusBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private lateinit var mLayout: LinearLayout
    private lateinit var mIcon: ImageView
    private lateinit var mDescription: TextView
    private lateinit var mAction: ImageView
    /**
     * The views do not show this starting value, because init never runs the mappers; nothing is
     * drawn for any state until state is first assigned.
     */
    private var mCurrentState = ConnectionState.NO_APPLIANCE_PAIRED
    /**
     * Being lateinit, a click on the action button before setOnActionButtonClickListener runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mOnActionButtonClickListener: OnActionButtonClickListener

    var state: ConnectionState
        get() = mCurrentState
        set(state) {
            // The field must be written before the four calls below, because each mapper reads
            // mCurrentState, not the setter's argument.
            mCurrentState = state

            setBackgroundColor()
            setIcon()
            setDescription()
            setActionVisibility()
        }

    /**
     * Each of the four mappers lists every value here, so a new value needs a branch in all four
     * for the banner to show it.
     */
    enum class ConnectionState {
        NO_APPLIANCE_PAIRED,
        BLUETOOTH_OFF,
        LOCATION_OFF,
        BLE_SCANNING,
        BLE_CONNECTED_TO_SCALE,
        BLE_CONNECTED_TO_MEASURER,
        BLE_CONNECTED_TO_SCALE_AND_MEASURER,
        NEW_DATA_FROM_SCALE,
        NEW_DATA_FROM_MEASURER
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the returned view is this and the lookups below search it.
        val layout = LayoutInflater.from(context).inflate(R.layout.connection_status_bar_layout, this)
        mLayout = layout.findViewById(R.id.llStateLayout)
        mIcon = layout.findViewById(R.id.btnStateIcon)
        mDescription = layout.findViewById(R.id.tvStateDescription)
        mDescription.typeface = Typeface.createFromAsset(context.assets, "fonts/Montserrat-Regular.otf")
        mAction = layout.findViewById(R.id.btnStateAction)
        // The lambda reads mCurrentState when the click happens, so the listener gets the latest
        // state, not the one present at construction.
        mAction.setOnClickListener { mOnActionButtonClickListener.onActionButtonClick(mCurrentState) }
    }

    fun setOnActionButtonClickListener(listener: OnActionButtonClickListener) {
        this.mOnActionButtonClickListener = listener
    }

    private fun setBackgroundColor() {
        // The nine states fall into three background groups: waiting (no appliance, scanning),
        // blocked (Bluetooth or location off) and connected or new data.
        when (mCurrentState) {
            ConnectionStatusBarView.ConnectionState.NO_APPLIANCE_PAIRED, ConnectionStatusBarView.ConnectionState.BLE_SCANNING ->
                mLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5))
            ConnectionStatusBarView.ConnectionState.BLUETOOTH_OFF, ConnectionState.LOCATION_OFF ->
                mLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_20))
            ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE, ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_MEASURER,
            ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE_AND_MEASURER, ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_SCALE, ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_MEASURER ->
                mLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1))
        }
    }

    private fun setIcon() {
        when (mCurrentState) {
            ConnectionStatusBarView.ConnectionState.NO_APPLIANCE_PAIRED ->
                mIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sync_noproduct, null))
            ConnectionStatusBarView.ConnectionState.BLUETOOTH_OFF ->
                mIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sync_ble_none, null))
            ConnectionStatusBarView.ConnectionState.LOCATION_OFF ->
                mIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sync_loca_none, null))
            // Scanning uses the same icon as the connected states and differs from them only by
            // the blink animation started below.
            ConnectionStatusBarView.ConnectionState.BLE_SCANNING, ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE, ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_MEASURER,
            ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE_AND_MEASURER ->
                mIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sync_ble_white, null))
            ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_SCALE, ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_MEASURER ->
                mIcon.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_sync_ok, null))
        }
        // The icon blinks only while scanning
        if (mCurrentState == ConnectionState.BLE_SCANNING) {
            // The animation is loaded and started on every assignment of BLE_SCANNING, so setting
            // that state again restarts the blink.
            mIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.infinite_blink))
        } else {
            // Every other state stops the blink here, so leaving BLE_SCANNING for any state leaves
            // the icon still.
            mIcon.clearAnimation()
        }
    }

    private fun setDescription() {
        when (mCurrentState) {
            ConnectionState.NO_APPLIANCE_PAIRED -> mDescription.text = context.getString(R.string.dashboard_banner_no_product_paired)
            ConnectionState.BLUETOOTH_OFF -> mDescription.text = context.getString(R.string.dashboard_banner_enable_bluetooth)
            ConnectionState.LOCATION_OFF -> mDescription.text = context.getString(R.string.dashboard_banner_enable_location_android)
            // Scanning shows the no-product-detected text, while NO_APPLIANCE_PAIRED has its own
            // message.
            ConnectionState.BLE_SCANNING -> mDescription.text = context.getString(R.string.dashboard_banner_no_product_detected)
            ConnectionState.BLE_CONNECTED_TO_SCALE -> mDescription.text = context.getString(R.string.dashboard_banner_scale_detected)
            ConnectionState.BLE_CONNECTED_TO_MEASURER -> mDescription.text = context.getString(R.string.dashboard_banner_tracker_detected)
            ConnectionState.BLE_CONNECTED_TO_SCALE_AND_MEASURER -> mDescription.text = context.getString(R.string.dashboard_banner_products_detected)
            ConnectionState.NEW_DATA_FROM_SCALE -> mDescription.text = context.getString(R.string.dashboard_banner_scale_data_recovered)
            ConnectionState.NEW_DATA_FROM_MEASURER -> mDescription.text = context.getString(R.string.dashboard_banner_tracker_data_recovered)
        }
    }

    private fun setActionVisibility() {
        // The button shows for states that still need a user step (pairing, scanning, enabling
        // Bluetooth or location) and is hidden once a device is connected or data has come in.
        when (mCurrentState) {
            ConnectionStatusBarView.ConnectionState.NO_APPLIANCE_PAIRED, ConnectionStatusBarView.ConnectionState.BLE_SCANNING,
            ConnectionStatusBarView.ConnectionState.BLUETOOTH_OFF, ConnectionStatusBarView.ConnectionState.LOCATION_OFF ->
                mAction.visibility = View.VISIBLE
            ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE, ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_MEASURER,
            ConnectionStatusBarView.ConnectionState.BLE_CONNECTED_TO_SCALE_AND_MEASURER, ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_SCALE, ConnectionStatusBarView.ConnectionState.NEW_DATA_FROM_MEASURER ->
                mAction.visibility = View.INVISIBLE
        }
    }

    /**
     * The single callback gets the state at click time, so one handler can choose what to do for
     * each state.
     */
    interface OnActionButtonClickListener {
        fun onActionButtonClick(state: ConnectionState)
    }
}
