/*
 * Builds one list row for an address-book contact: a tinted plus or minus icon on the left, a
 * profile photo on the right, and a bold name stacked over a gray number just left of the photo.
 * InitContactRow runs once from the constructor and creates and places every view with empty text.
 * UpdateData must bind an AddressBookContact before Click or SetState run, since both read the
 * lateinit Data and would throw before it is set. Binding loads the photo, measures the texts and
 * places them, shows the added or not-added state, and finally passes each x through
 * Utils.getPosition.
 */
package com.lordanor.efi.Core.Components.Row

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Components.CTextView.TextViewState
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.Objects.AddressBookContact
import com.lordanor.efi.R

import java.io.InputStream

class ContactRow(context: Context, width: Int) : Base(context, width) {
    lateinit var Title : CTextView
    lateinit var AddOrRemoveContactImage : ImageView
    lateinit var UserProfileImage : ImageView
    lateinit var PhoneNumber: CTextView
    lateinit var Data : AddressBookContact

    var imageSize = 0f
    var userProfileImageSize = 0

    init {
        InitContactRow()
    }

    fun InitContactRow() {
        // Both sizes derive from rh, e.g. rh = 100 gives imageSize 50 and userProfileImageSize 55,
        // since 55.55 is truncated.
        imageSize = rh / 2
        userProfileImageSize = (rh / 1.8).toInt()

        // Add or remove contact image view
        AddOrRemoveContactImage = ImageView(context)
        AddOrRemoveContactImage.layoutParams = RelativeLayout.LayoutParams(imageSize.toInt(), imageSize.toInt())
        // Centers the icon vertically, e.g. rh = 100 and imageSize 50 give y = 25.
        AddOrRemoveContactImage.y = (rh - imageSize) / 2f
        AddOrRemoveContactImage.x = padd
        AddOrRemoveContactImage.scaleType = ImageView.ScaleType.FIT_XY
        root.addView(AddOrRemoveContactImage)

        // User Profile Image
        UserProfileImage = ImageView(context)
        UserProfileImage.layoutParams = RelativeLayout.LayoutParams(userProfileImageSize, userProfileImageSize)
        UserProfileImage.y = (rh - userProfileImageSize) / 2f
        // The photo's x is computed from imageSize, not from userProfileImageSize, and SetImage
        // and UpdateTitle repeat the same formula.
        UserProfileImage.x = w - imageSize - padd
        UserProfileImage.scaleType = ImageView.ScaleType.FIT_XY
        UserProfileImage.setImageResource(R.drawable.no_man)
        root.addView(UserProfileImage)

        Title = CTextView(context, TextViewState.BOLD)
        Title.text = ""
        Title.setTextColor(Color.BLACK)
        Title.textSize = 18f
        Title.gravity = Gravity.CENTER
        // measure(0, 0) passes unspecified specs, so the measured size is the text's natural size.
        // With empty text it is only a placeholder until UpdateTitle measures the real name.
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        // Right-aligns the title against the photo with a gap of padd.
        Title.x = UserProfileImage.x - Title.measuredWidth - padd
        Title.y = 0f
        root.addView(Title)

        PhoneNumber = CTextView(context, TextViewState.REGULAR)
        PhoneNumber.text = ""
        PhoneNumber.setTextColor(Color.LTGRAY)
        PhoneNumber.textSize = 14f
        PhoneNumber.gravity = Gravity.CENTER
        PhoneNumber.measure(0, 0)
        PhoneNumber.layoutParams = RelativeLayout.LayoutParams(PhoneNumber.measuredWidth, PhoneNumber.measuredHeight)
        PhoneNumber.x = UserProfileImage.x - PhoneNumber.measuredWidth - padd

        root.addView(PhoneNumber)

        // Centers the name and number as one block, e.g. rh = 100 with heights 30 and 20 gives
        // Title.y = 25 and PhoneNumber.y = 55.
        Title.y = (rh - Title.measuredHeight - PhoneNumber.measuredHeight) / 2
        PhoneNumber.y = Title.y + Title.measuredHeight

        // Sets the initial gray plus, which SetState replaces once data is bound.
        AddOrRemoveContactImage.setColorFilter(Color.GRAY)
        AddOrRemoveContactImage.setImageResource(R.drawable.plus)
    }

    /**
     * Data.Clicked presumably toggles the added flag, and SetState then redraws the row from the
     * new value.
     */
    fun Click() {
        Data.Clicked()
        SetState()
    }

    fun SetState() {
        // An added contact shows a gray minus and calls SetActive. Otherwise the row shows a plus
        // in colorPrimary and calls SetInActive.
        if (Data.GetIsAdded()) {
            AddOrRemoveContactImage.setColorFilter(Color.GRAY)
            AddOrRemoveContactImage.setImageResource(R.drawable.minus)
            SetActive()
        } else {
            AddOrRemoveContactImage.setColorFilter(Utils.getColor(context, R.color.colorPrimary))
            AddOrRemoveContactImage.setImageResource(R.drawable.plus)
            SetInActive()
        }
    }

    fun UpdateData(data: AddressBookContact) {
        Data = data

        // SetImage and UpdateTitle reset every x to its base value, so FixPosition, which runs
        // last, starts from those values each time the row is rebound.
        SetImage()
        UpdateTitle()
        SetState()
        FixPosition()
    }

    fun UpdateTitle() {
        AddOrRemoveContactImage.x = padd
        UserProfileImage.x = w - imageSize - padd

        Title.text = Data.GetName()
        Title.setTextColor(Color.BLACK)
        Title.measure(0, 0)
        Title.layoutParams = RelativeLayout.LayoutParams(Title.measuredWidth, Title.measuredHeight)
        Title.x = UserProfileImage.x - Title.measuredWidth - padd
        Title.y = 0f

        PhoneNumber.text = Data.GetNumber()
        PhoneNumber.measure(0, 0)
        PhoneNumber.layoutParams = RelativeLayout.LayoutParams(PhoneNumber.measuredWidth, PhoneNumber.measuredHeight)
        PhoneNumber.x = UserProfileImage.x - PhoneNumber.measuredWidth - padd

        Title.y = (rh - Title.measuredHeight - PhoneNumber.measuredHeight) / 2
        PhoneNumber.y = Title.y + Title.measuredHeight
    }

    private fun SetImage() {
        UserProfileImage.layoutParams = RelativeLayout.LayoutParams(userProfileImageSize, userProfileImageSize)
        UserProfileImage.y = (rh - userProfileImageSize) / 2f
        UserProfileImage.x = w - imageSize - padd

        // If the stream is null or cannot be decoded, b stays null and the photo falls back to
        // no_man.
        val inp : InputStream? = Utils.openPhoto(context, Data.GetId())

        var b : Bitmap? = BitmapFactory.decodeStream(inp)

        if (b == null) {
            UserProfileImage.setImageResource(R.drawable.no_man)
        } else {
            b = getCroppedBitmap(b)

            UserProfileImage.setImageBitmap(b)
        }
    }

    private fun FixPosition() {
        // Each position is adjusted using the row's own layout width and the view's layout width.
        Title.x = Utils.getPosition(layoutParams.width, Title.x, Title.layoutParams.width)
        AddOrRemoveContactImage.x = Utils.getPosition(layoutParams.width, AddOrRemoveContactImage.x, AddOrRemoveContactImage.layoutParams.width)
        UserProfileImage.x = Utils.getPosition(layoutParams.width, UserProfileImage.x, UserProfileImage.layoutParams.width)
        PhoneNumber.x = Utils.getPosition(layoutParams.width, PhoneNumber.x, PhoneNumber.layoutParams.width)
    }

    /**
     * Draws a filled circle of radius width/2 at the center, then draws the bitmap with SRC_IN so
     * only pixels inside the circle remain. For example, a 100x60 bitmap keeps a radius-50 circle,
     * so the top and bottom are cut only by the bitmap's edges.
     */
    fun getCroppedBitmap(bitmap: Bitmap): Bitmap {
        val output: Bitmap = Bitmap.createBitmap(bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(output)

        // The circle's own color never shows, because SRC_IN replaces it with the bitmap's pixels
        // wherever the circle was painted.
        val color = -0xbdbdbe
        val paint: Paint = Paint()
        val rect: Rect = Rect(0, 0, bitmap.width, bitmap.height)

        paint.isAntiAlias = true
        // Clears the canvas to fully transparent, so everything outside the circle stays clear.
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = color
        canvas.drawCircle(bitmap.width / 2f, bitmap.height / 2f,
            bitmap.width / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }
}
