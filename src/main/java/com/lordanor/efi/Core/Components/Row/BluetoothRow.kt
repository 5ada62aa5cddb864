/*
 * Builds a fixed-layout list row for one Bluetooth device: a gray add/remove icon at the padd
 * edge, a bluetooth circle at the far edge, and a title with a status line under it, right-aligned
 * against the circle. InitBluetoothRow creates all four views once from the base row's rh, w and
 * padd. UpdateData stores the device and refreshes the title, while UpdateStatus refreshes the
 * title and then replaces the status text. Both end in FixPosition, which passes every x through
 * Utils.getPosition with this row's own layoutParams.width.
 */
package com.lordanor.efi.Core.Components.Row

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.Circle.CircleViewWithImage
import com.lordanor.efi.Core.Enums.BTStatus
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

class BluetoothRow(context: Context, width: Int) : Base(context, width) {

    var imageSize = 0f
    lateinit var Title : CTextView
    lateinit var DeviceImage : CircleViewWithImage
    lateinit var Status : CTextView
    lateinit var AddOrRemoveImage : ImageView
    lateinit var Data : BluetoothDevice


    init {

        InitBluetoothRow()

    }

    fun InitBluetoothRow(){
        root.y = 0f
        // Sizes derive from row height: with rh = 100, imageSize is 50 and deviceImageSize is 55,
        // because 100 / 1.8 = 55.5 is truncated.
        imageSize = rh / 2
        val deviceImageSize = (rh / 1.8).toInt()

        AddOrRemoveImage = ImageView(context)
        AddOrRemoveImage.layoutParams = RelativeLayout.LayoutParams(imageSize.toInt(), imageSize.toInt())
        // Centers the icon vertically; with rh = 100 and imageSize = 50, y is 25.
        AddOrRemoveImage.y = (rh - imageSize) / 2
        AddOrRemoveImage.x = padd
        AddOrRemoveImage.scaleType = ImageView.ScaleType.FIT_XY
        root.addView(AddOrRemoveImage)

        DeviceImage = CircleViewWithImage(context, deviceImageSize, R.drawable.ic_bluetooth)
        DeviceImage.SetColor(Utils.getColor(context, R.color.colorPrimary))
        DeviceImage.layoutParams = RelativeLayout.LayoutParams(deviceImageSize, deviceImageSize)
        DeviceImage.y = (rh - deviceImageSize) / 2
        DeviceImage.x = w - imageSize - padd
        root.addView(DeviceImage)

        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.text = "Bluetooth Device"
        Title.setTextColor(Color.BLACK)
        Title.textSize = 18f
        Title.gravity = Gravity.CENTER
        // measure(0, 0) asks for the natural size of the text with no constraints, and the layout
        // params and the right-aligned x below depend on that measured width.
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        // Text is right-aligned against the device circle: its right edge sits padd to the left
        // of the circle's x.
        Title.x = DeviceImage.x - Title.measuredWidth - padd
        // Temporary value: the real y is set at the end of this method, once Status has been
        // measured.
        Title.y = 0f
        root.addView(Title)

        Status = CTextView(context, CTextView.TextViewState.REGULAR)
        Status.text = Utils.getLocaleStringResource(R.string.text32)
        Status.setTextColor(Color.LTGRAY)
        Status.textSize = 14f
        Status.gravity = Gravity.CENTER
        Status.measure(0, 0)
        Status.layoutParams = RelativeLayout.LayoutParams(Status.measuredWidth, Status.measuredHeight)
        Status.x = DeviceImage.x - Status.measuredWidth - padd
        root.addView(Status)

        // Center title and status vertically as one block, status below title
        val nh = (rh - Title.measuredHeight - Status.measuredHeight) / 2
        // Example: rh = 100, title 30 high, status 20 high gives nh = 25, so the title sits at 25
        // and the status at 55.
        Title.y = nh
        Status.y = Title.y + Title.measuredHeight

        AddOrRemoveImage.setColorFilter(Color.GRAY)
        AddOrRemoveImage.setImageResource(R.drawable.plus)
    }

    fun UpdateData(data : BluetoothDevice){
        this.Data = data
        UpdateTitle()

        FixPosition()
    }

    fun UpdateTitle(){
        // Restores the base x of the icon and circle, so the next FixPosition starts from these
        // values rather than from its own earlier output.
        AddOrRemoveImage.x = padd
        DeviceImage.x = w - imageSize - padd

        // Falls back to the text37 string when the name is null or reading it throws, including
        // when Data is still uninitialized because UpdateStatus ran before UpdateData.
        try {
            if(Data.name==null) Title.text = Utils.getLocaleStringResource(R.string.text37)
            else Title.text = Data.name
        }catch (e : Exception){
            Title.text = Utils.getLocaleStringResource(R.string.text37)
        }


        Title.setTextColor(Color.BLACK)
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        Title.x = DeviceImage.x - Title.measuredWidth - padd
        Title.y = 0f

        // Resets the status to its default string and position; UpdateStatus overwrites this
        // straight away.
        Status.text = Utils.getLocaleStringResource(R.string.text32)
        Status.measure(0, 0)
        Status.layoutParams = RelativeLayout.LayoutParams(Status.measuredWidth, Status.measuredHeight)
        Status.x = DeviceImage.x - Status.measuredWidth - padd

        val nh = (rh - Title.measuredHeight - Status.measuredHeight) / 2
        Title.y = nh
        Status.y = Title.y + Title.measuredHeight
    }

    fun UpdateStatus(status : BTStatus){

        UpdateTitle()

        // Any status not matched below leaves s empty, so Status shows no text.
        var s = ""

        when(status) {

            // NONE and STATE_DISCONNECTED show the same text25 string.
            BTStatus.NONE -> {
                s = Utils.getLocaleStringResource(R.string.text25)
                Status.setTextColor(Color.BLACK)
            }


            BTStatus.STATE_CONNECTED -> {
                s = Utils.getLocaleStringResource(R.string.text24)
                Status.setTextColor(Color.BLACK)
            }


            BTStatus.STATE_DISCONNECTED -> {
                s = Utils.getLocaleStringResource(R.string.text25)
                Status.setTextColor(Color.BLACK)
            }

            BTStatus.STATE_CONNECTING -> {
                s = Utils.getLocaleStringResource(R.string.text34)
                Status.setTextColor(Color.BLACK)
            }

            BTStatus.STATE_DISCONNECTING -> {
                s = Utils.getLocaleStringResource(R.string.text35)
                Status.setTextColor(Color.BLACK)
            }

            BTStatus.ERROR -> {
                s = Utils.getLocaleStringResource(R.string.text33)
                Status.setTextColor(Color.BLACK)
            }

            BTStatus.STATE_RECONNECT -> {
                s = Utils.getLocaleStringResource(R.string.text36)
                Status.setTextColor(Color.BLACK)
            }

            else -> {
            }
        }

        // Status is re-measured after its text changes because a new string changes its width, and
        // therefore its right-aligned x.
        Status.text = s
        Status.measure(0,0)
        Status.layoutParams = RelativeLayout.LayoutParams(Status.measuredWidth, Status.measuredHeight)
        Status.x = DeviceImage.x - Status.measuredWidth - padd

        // Runs after UpdateTitle has restored the base positions, so each view is adjusted once
        // from those values.
        FixPosition()


    }

    /**
     * Only the drawable changes; the gray color filter set in InitBluetoothRow still applies to
     * the new image.
     */
    fun UpdateImage(image : Int){
        AddOrRemoveImage.setImageResource(image)
    }

    /**
     * Each child's x is recomputed from the row's width, the child's current x and the child's own
     * width, which comes from its layout params. This reads this row's layoutParams, so the row
     * must already have them.
     */
    private fun FixPosition(){
        Title.x =   Utils.getPosition(layoutParams.width, Title.x, Title.layoutParams.width)
        AddOrRemoveImage.x =   Utils.getPosition(layoutParams.width, AddOrRemoveImage.x, AddOrRemoveImage.layoutParams.width)
        DeviceImage.x =   Utils.getPosition(layoutParams.width, DeviceImage.x, DeviceImage.layoutParams.width)
        Status.x =   Utils.getPosition(layoutParams.width, Status.x, Status.layoutParams.width)
    }
}
