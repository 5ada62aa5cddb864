/*
 * Builds a full-screen overlay that slides a half-width menu and a full-width backdrop in and out
 * horizontally. The views are only built after the first global layout, when width and height are
 * known, and are then placed off-screen on the side picked by the app's RTL flag. Clicked flips
 * State and runs Open or Close, which animate both children and move the panel itself. Tapping a
 * menu entry sends its text to the PanelEvent listener and closes the menu. Clicked must not run
 * before that first layout, because the lateinit views are unset until then.
 */
package com.lordanor.efi.Core.Components.Panel

import android.content.Context
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lordanor.efi.Core.App
import com.lordanor.efi.Core.Components.CTextView
import com.lordanor.efi.Core.Utils.Utils
import com.lordanor.efi.R

class CPanel(context: Context, private var Listener: PanelEvent) : RelativeLayout(context) {

    interface PanelEvent {
        fun OnClick(key: String)
    }

    private val paddX = Utils.D_T_P(10f).toFloat()
    private lateinit var background: RelativeLayout
    private var from: Float = 0f
    private var to: Float = 0f
    private var State = false
    private lateinit var Title: CTextView
    private lateinit var CloseImage: ImageView
    private val CTextViewList = ArrayList<CTextView>()
    private lateinit var root: RelativeLayout

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Width and height are zero before layout. The listener removes itself, so Init and
        // FixPosition run only once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                Init()
                FixPosition()
            }
        })
    }

    private fun Init() {
        // Background
        background = RelativeLayout(context)
        background.setLayoutParams(LayoutParams(width, height))
        background.setBackgroundColor(Utils.getColor(context, R.color.color12))
        addView(background)
        to = 0.0f
        // from is the panel's full width, so an X of from sits just past the right edge. For
        // example, a width of 1080 gives from = 1080.
        from = background.getLayoutParams().width.toFloat()
        background.setX(from)

        // Menu
        root = RelativeLayout(context)
        root.setLayoutParams(LayoutParams(width / 2, height))
        root.setBackgroundColor(Utils.getColor(context, R.color.color11))
        root.setElevation(Utils.D_T_P(20f).toFloat())
        addView(root)
        root.setX(from)

        // Header
        Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.setText(Utils.getLocaleStringResource(R.string.text31))
        Title.setTextColor(Color.WHITE)
        Title.setTextSize(22f)
        Title.measure(0, 0)
        Title.setLayoutParams(RelativeLayout.LayoutParams(Title.getMeasuredWidth(), Title.getMeasuredHeight()))
        // Right-aligns the title inside root with a paddX margin. FixPosition later passes this X
        // through Utils.getPosition.
        Title.setX(root.getLayoutParams().width - Title.getMeasuredWidth() - paddX)
        root.addView(Title)

        val imageSize = Utils.D_T_P(24f)

        CloseImage = ImageView(context)
        CloseImage.setLayoutParams(RelativeLayout.LayoutParams(imageSize, imageSize))
        CloseImage.setImageResource(R.drawable.ic_close)
        CloseImage.setAdjustViewBounds(true)
        CloseImage.setY(Utils.D_T_P(30f).toFloat())
        CloseImage.setX(paddX)
        root.addView(CloseImage)
        CloseImage.setOnClickListener { v: View? -> Clicked() }

        // Centres the title against the icon by integer division. For example, a 72px icon and a
        // 60px title give an offset of 6.
        val offset = (imageSize - Title.getLayoutParams().height) / 2
        Title.setY(CloseImage.getY() + offset.toFloat())

        setClickable(true)

        val keys = arrayOf(
                Utils.getLocaleStringResource(R.string.text09),
                Utils.getLocaleStringResource(R.string.text21)
        )

        // The first entry sits 50dp below the icon, and each later entry sits 20dp below the
        // bottom of the previous one.
        var lastY = CloseImage.getY() + CloseImage.getLayoutParams().height + Utils.D_T_P(50f)

        for (value in keys) {
            val txt = GetTextView(value, lastY, Title.getX())
            lastY = txt.getY() + txt.getLayoutParams().height + Utils.D_T_P(20f)
            CTextViewList.add(txt)
            root.addView(txt)
        }
    }

    fun GetTextView(title: String, newY: Float, newX: Float): CTextView {
        val Title = CTextView(context, CTextView.TextViewState.BOLD)
        Title.setText(title)
        Title.setTextColor(Color.WHITE)
        Title.setTextSize(18f)
        Title.measure(0, 0)
        Title.setY(newY)
        // Reads root's width, so this only works after Init has created root.
        Title.setX(root.getLayoutParams().width - Title.getMeasuredWidth() - paddX)
        Title.setLayoutParams(RelativeLayout.LayoutParams(Title.getMeasuredWidth(), Title.getMeasuredHeight()))
        SetListener(Title)
        return Title
    }

    /**
     * The panel jumps to 0 at once so it covers the screen while its children animate. The
     * backdrop (150ms) finishes before the menu (250ms).
     */
    private fun Open() {
        if (App.getApplication().GetIsRtl()) {
            background.animate().setDuration(150).x(to)
            // In RTL the menu ends flush with the right edge. For example, 1080 - 540 gives 540.
            root.animate().setDuration(250).x((width - root.getLayoutParams().width).toFloat())
            setX(to)
        } else {
            background.animate().setDuration(150).x(0f)
            root.animate().setDuration(250).x(0f)
            setX(0f)
        }
    }

    private fun Close() {
        if (App.getApplication().GetIsRtl()) {
            background.animate().setDuration(150).x(from)
            // The panel's own X follows the backdrop only after the menu slide ends, moving the
            // whole overlay off-screen.
            root.animate().setDuration(250).x(from).withEndAction { x = background.getX() }
        } else {
            // LTR closes to minus the width, just left of the screen.
            background.animate().setDuration(150).x(0 - background.layoutParams.width.toFloat())
            root.animate().setDuration(250).x(0 - root.layoutParams.width.toFloat()).withEndAction { x = background.x }
        }
    }

    fun Clicked() {
        // State true means open. The translationZ lift is set on opening and is not reset on
        // close.
        State = !State
        if (State) {
            Open()
            ViewCompat.setTranslationZ(this, 100f)
        } else {
            Close()
        }
    }

    private fun SetListener(view: View) {
        view.setOnClickListener {
            if (it is CTextView) {
                val key = it.getText().toString()
                Listener.OnClick(key)
                // Resets State so the next Clicked opens the menu instead of closing it again.
                State = false
                Close()
            }
        }
    }

    private fun FixPosition() {
        CloseImage.setX(Utils.getPosition(root.getLayoutParams().width, CloseImage.getX(), CloseImage.getLayoutParams().width))
        Title.setX(Utils.getPosition(root.getLayoutParams().width, Title.getX(), Title.getLayoutParams().width))

        for (item in CTextViewList)
            item.setX(Utils.getPosition(root.getLayoutParams().width, item.getX(), item.getLayoutParams().width))

        // In RTL the children stay at from, off the right edge, as Init left them. LTR moves them
        // off the left edge.
        if (!App.getApplication().GetIsRtl()) {
            background.setX(0-background.getLayoutParams().width.toFloat())
            root.setX(0-root.getLayoutParams().width.toFloat())
        }

        // Matching the backdrop keeps the closed overlay off-screen.
        x = background.getX()
    }

}
