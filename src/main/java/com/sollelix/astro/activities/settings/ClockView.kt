/*
 * Draws an analog clock whose face sits inside a ring of planetary hours taken from the injected
 * `PlanetaryHours` records. The constructor injects `astro` and calls `init`, which loads the face
 * and hand drawables and sets the face size that `onMeasure` and `onDraw` work from. Each `onDraw`
 * finds the current hour index and its planet colour, then calls `drawTimeline`. That method
 * paints a gradient disc and, from a window of records around the current hour, draws each label,
 * its bound line and a line at the current time. `onDraw` then draws the face, the hands and the
 * central digital time. `paint` and `path` are shared by every helper, and each helper resets them
 * before handing them on. `faceChanged` tells `onDraw` when to re-set the face bounds. `hasError`
 * carries a timeline failure into the central text.
 */
package com.sollelix.astro.activities.settings

import android.app.NotificationManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.sollelix.astro.R
import com.sollelix.astro.di.Injector
import com.sollelix.astro.utils.ClockHandsDrawer
import com.sollelix.astro.utils.DateTimeUtils
import com.sollelix.astro.utils.PlanetaryHours
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class ClockView: View {

    /**
     * Intrinsic size of the face drawable less `paddingDp`, set in `setFace`. These are the
     * measuring target and the width and height that every draw step uses.
     */
    private var faceWidth = 0
    private var faceHeight = 0
    /**
     * Copies of the bounds passed to `onLayout`. `onDraw` takes their differences as the area it
     * can draw in.
     */
    private var bottom: Int = 0
    private var top: Int = 0
    private var left: Int = 0
    private var right: Int = 0
    /**
     * Set by `setFace` and `onSizeChanged`, and consumed by `onDraw` to re-set the face bounds and
     * to tell the hands drawer of the change.
     */
    private var faceChanged: Boolean = false
    /**
     * Stored in `init` before `setFace` runs, because `setFace(Int)` resolves its drawable through
     * it.
     */
    private lateinit var context: Context

    private lateinit var faceDrawable: Drawable
    private lateinit var calendar: Calendar
    private lateinit var paint: Paint
    private lateinit var path: Path

    /**
     * Passed to `ContextCompat.getColor`, so it is used as a colour resource id. It is refreshed
     * from the current hour's planet on each draw.
     */
    private var accentColor: Int = 0
    /**
     * Reused by `drawSweepGradient` and reset there each call, so rotations do not pile up.
     */
    private lateinit var matrixNew: Matrix
    private lateinit var handsDrawer: ClockHandsDrawer
    /**
     * True after `drawTimeline` threw and false after it finished. `drawCenterTime` reads it in
     * the same frame.
     */
    private var hasError: Boolean = false
    /**
     * Index into `astro.recordHours` of the current hour, recomputed at the start of every
     * `onDraw`. `drawTimeline` picks its window of hours around it.
     */
    private var currentIndex = 0
    /** Runs the timeline retry; only the latest one is kept pending. */
    private val retryHandler = Handler()

    /**
     * Filled by the injector in the constructor. It supplies `recordHours`, the current index
     * lookup and the planet colours.
     */
    @Inject
    lateinit var astro: PlanetaryHours

    /**
     * `paddingDp` is taken off the face's intrinsic size. `marginDp` is how far the timeline ring
     * reaches past the face edge.
     */
    private val paddingDp = 12
    private val marginDp = 32

    /**
     * With no `AttributeSet`, `init` falls back to the default face and hand drawables unless the
     * theme provides them.
     */
    constructor(context: Context) : super(context) {
        // Inject dependencies
        Injector.getComponent().inject(this)
        // Initialise the paint, path and drawables
        init(context, null, 0)
    }

    /**
     * Draw the planetary hour timeline
     */
    @Suppress("NAME_SHADOWING")
    private fun drawTimeline(canvas: Canvas, paint: Paint, width: Float, height: Float, centerX: Float, centerY: Float, margin: Int) {
        // `radiusH` is half the width and `radiusW` half the height. The label circle and the line
        // lengths use `radiusW`.
        val radiusH = width / 2
        val radiusW = height / 2

        val centerWidth = centerX
        val centerHeight = centerY

        // The oval bounding the gradient disc is the face enlarged by `margin` on every side. For
        // example, a 376-px face centred at 200 with a margin of 84 spans -72 to 472.
        val rectF = RectF(centerWidth - radiusH - margin, centerHeight - radiusW - margin, centerWidth + radiusH + margin, centerHeight + radiusW + margin)

        // The window runs from seven records before the current one to ten after, end exclusive,
        // so 17 hours. For example, index 20 gives 13..29. At index 7 or below it starts at the
        // current hour, giving 10. The loop also reads `recordHours[i + 1]`, so an index past the
        // list throws and ends in the catch below.
        var smin = currentIndex -7
        val smax = currentIndex + 10
        if (currentIndex <= 7) {
            // not enough earlier hours in the records, so start at the current hour
            smin = currentIndex
        }

        var overlap = false

        // With no records nothing is drawn, not even the gradient, and `hasError` keeps its
        // previous value.
        if(astro.recordHours.isEmpty()){
            return
        }

        // `angleTest` holds the start angle of the first hour drawn. Every later hour is checked
        // against it to detect that the ring has come full circle.
        var angleTest = 0.0
        var first = true

        //Get current hour
        val y = DateTimeUtils.formatDateTimeMinutes(DateTimeUtils.getCurrentCalendar().timeInMillis)!!
        // The formatted timestamp is split into lines, and its second line is split on colons into
        // hour and minute. The same parsing is repeated for every time below.
        val planetaryHoursBounds = y.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        val arr = planetaryHoursBounds.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val h = arr[0].toInt()
        val m = arr[1].toInt()
        // The angle of the current time, which fixes the gradient's rotation.
        val hStart = ClockHandsDrawer.calculateHourAngle(h, m)
        drawSweepGradient(paint, canvas, centerWidth, centerHeight, hStart, rectF)

        try {
            var i = smin
            while (i < smax) {
                // reset for new circle iteration
                overlap = false

                // `path` is shared by the label circle and the bound line, so it is emptied at the
                // start of every hour.
                path.reset()

                // get hour sign
                // Convert to real hours and minutes
                val startMillis = astro.recordHours[i].periodStartTimestamp.toLong()
                val endMillis = astro.recordHours[i + 1].periodStartTimestamp.toLong()

                // The single hour with bounds
                val hour = "" + (i % 24 + 1) + " " + astro.recordHours[i].hourPlanet

                var startTime = startMillis
                var endTime = endMillis

                val startTimeC: Calendar = DateTimeUtils.getCurrentCalendar()
                val endTimeC: Calendar = DateTimeUtils.getCurrentCalendar()
                startTimeC.setTimeInMillis(startTime.toLong())
                endTimeC.setTimeInMillis(endTime.toLong())
                val arrStart = DateTimeUtils.formatDateTimeMinutes(startTimeC.timeInMillis)!!
                val planetaryHoursBounds = arrStart.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val timeStart = planetaryHoursBounds.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val arrEnd = DateTimeUtils.formatDateTimeMinutes(endTimeC.timeInMillis)!!
                val planetaryHoursBounds2 = arrEnd.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val timeEnd = planetaryHoursBounds2.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var x1 = ClockHandsDrawer.calculateHourAngle(timeStart[0].toInt(), timeStart[1].toInt())
                var x2 = ClockHandsDrawer.calculateHourAngle(timeEnd[0].toInt(), timeEnd[1].toInt())
                // Negative angles are moved into 0..360. For example, -45 becomes 315.
                if (x1 < 0)
                    x1 += 360f
                if (x2 < 0)
                    x2 += 360f
                // `testWidth` is the hour's arc in degrees, with wrap past 0. For example, x1 =
                // 350 and x2 = 20 give -330, which becomes 360 - 350 + 20 = 30.
                var testWidth = x2 - x1
                if (testWidth < 0)
                    testWidth = 360 - x1 + x2

                // Test for overlap as we always start at left of the timeline
                if (first){
                    //start angle
                    angleTest = x1.toDouble()

                    first = false
                } else {

                    // Any of the three tests means this hour reaches back over the first hour's
                    // start angle. For example, with a first start of 100, an hour from 80 to 110
                    // meets the first test. The loop then stops before drawing the hour.
                    if (x1.toDouble() < angleTest && x2 >= angleTest) {
                        //overlap
                        overlap = true
                    } else if (x2.toDouble()> angleTest + testWidth && x1.toDouble() < angleTest - testWidth) {
                        //overlap
                        overlap = true
                    } else if (x1 < 360 && x2 > angleTest && x1 > x2 || x2 < x1 && angleTest > x1) {
                        //overlap
                        overlap = true;
                    }

                }

                // If we are overlapping then stop drawing hours
                if (overlap) {
                    break
                }

                // Draw the curved text
                path.addCircle(centerWidth, centerHeight, radiusW, Path.Direction.CW)

                paint.textSize = PlanetaryHours.spToPx(12f)
                paint.color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
                val circumference = Math.PI.toFloat() * width
                val bounds = Rect()
                paint.getTextBounds(hour, 0, hour.length, bounds)
                // The start angle becomes a distance along the circle at circumference/360 per
                // degree, plus 20 px. For example, a width of 360 gives a circumference of about
                // 1131, so x1 = 90 starts at about 302.7.
                val textStart = 20 + circumference / 360 * x1

                var extString = ""
                var showExtString = false

                // When the label would run past the path's end, this finds the first prefix wider
                // than the space left. `extString` keeps the rest, starting one character earlier,
                // and it is drawn again from the path's start.
                if (textStart + bounds.width() > circumference) {
                    // we're about to go off the end, so carry the rest of the text over
                    val textSpace = circumference - textStart
                    for (j in 0 until hour.length) {
                        val partialString = hour.substring(0, j)
                        paint.getTextBounds(partialString, 0, j, bounds)
                        if (bounds.width() > textSpace) {
                            extString = if (j != 0)
                                hour.substring(j - 1)
                            else
                                hour.substring(0)
                            break
                        }
                    }
                    showExtString = true
                }

                // Even and odd records use offsets of 6 sp and 16 sp, so neighbouring labels are
                // staggered rather than stacked.
                canvas.drawTextOnPath(hour, path, textStart, -if (i % 2 == 0)
                    PlanetaryHours.spToPx(6f)
                else
                    PlanetaryHours.spToPx(16f), paint)

                if (showExtString) {
                    canvas.drawTextOnPath(extString, path, 0f, -PlanetaryHours.spToPx(4f), paint)
                }

                // draw the bound lines

                val startX = (centerX + (radiusW + margin) * cos(Math.toRadians(x1.toDouble()))).toFloat()
                val startY = (centerY + (radiusW + margin) * sin(Math.toRadians(x1.toDouble()))).toFloat()

                path.reset()
                path.moveTo(centerWidth, centerHeight)
                paint.color = Color.BLACK
                path.lineTo(startX, startY)
                paint.strokeWidth = PlanetaryHours.spToPx(2f)
                paint.style = Paint.Style.STROKE
                canvas.drawPath(path, paint)

                // draw the hour on this
                val yd = DateTimeUtils.getCurrentCalendar().timeInMillis
                val yy = DateTimeUtils.formatDateTimeMinutes(yd)!!
                val currentHourBounds = yy.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val arr = currentHourBounds.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val h = arr[0].toInt()
                val min = arr[1].toInt()
                val curramt = ClockHandsDrawer.calculateHourAngle(h, min)
                startTime = astro.recordHours[i].periodStartTimestamp!!.toLong()
                val hourTime = DateTimeUtils.formatTimeAlt(startTime)!!
                val rect = Rect()
                paint.getTextBounds(hourTime, 0, hourTime.length, rect)
                var tx = (centerX + (radiusH + margin) * cos(Math.toRadians(x1.toDouble()))).toFloat()
                var ty = (centerY + (radiusH + margin) * sin(Math.toRadians(x1.toDouble()))).toFloat()
                // x1 is left or right side
                if (x1 > 90 && x1 < 180) {
                    // left side
                    tx -= rect.width().toFloat()
                    ty += rect.height().toFloat()
                } else {
                    tx -= rect.width() / 2f
                    ty += rect.height() / 2f
                }
                // sign of the current hour angle
                var direction = 0
                if (curramt < 0)
                    direction = -1
                else if (curramt == 0f)
                    direction = 0
                else
                    direction = 1
                val dxa = cos(Math.toRadians(x1.toDouble())) + (50 * Math.toRadians(curramt.toDouble())).toFloat() * direction
                val dya = sin(Math.toRadians(x1.toDouble())) + (50 * Math.toRadians(curramt.toDouble())).toFloat() * direction

                // Reset before doing the next one
                paint.color = Color.RED
                paint.strokeWidth = PlanetaryHours.spToPx(2f)
                paint.textSize = PlanetaryHours.spToPx(20f)
                paint.style = Paint.Style.FILL
                i++
            }

            // Draw the current hour line
            val yd = DateTimeUtils.getCurrentCalendar().timeInMillis
            val yyy = DateTimeUtils.formatDateTimeMinutes(yd)!!
            val planetaryHoursBounds2 = yyy.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
            val timeStart = planetaryHoursBounds2.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val x = ClockHandsDrawer.calculateHourAngle(timeStart[0].toInt(), timeStart[1].toInt())

            // `paint.reset` clears the label and bound-line settings before the green stroke is
            // set.
            paint.reset()
            path.reset()

            path.moveTo(centerX, centerY)
            val currX = (centerX + (radiusW + margin) * cos(Math.toRadians(if (x < 0) (x + 360).toDouble() else x.toDouble()))).toFloat()
            val currY = (centerY + (radiusW + margin) * sin(Math.toRadians(if (x < 0) (x + 360).toDouble() else x.toDouble()))).toFloat()
            path.lineTo(currX, currY)
            paint.color = Color.GREEN
            paint.strokeWidth = PlanetaryHours.spToPx(2f)
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
            // reset any exception we had
            setHasError(false)
        } catch (ex: Exception) {

            // On any failure in the loop, a redraw is queued one minute later. Clearing
            // `retryHandler` first keeps only one retry pending. The runnable touches
            // `astro.todayHours` and then invalidates the view.
            ex.printStackTrace()
            // The timeline could not be drawn, so try again after a minute
            val delayInMillis = TimeUnit.MINUTES.toMillis(1)
            retryHandler.removeCallbacksAndMessages(null)
            retryHandler.postDelayed({
                // Now try again: the view is drawn anew, the old canvas is not reused
                astro.todayHours
                invalidate()
            }, delayInMillis)
            setHasError(true)
        }
    }

    /**
     * Draw the current time on the screen
     */
    private fun drawCenterTime(canvas: Canvas, paint: Paint, centerX: Int, centerY: Int) {
        // The alternative time format is split on colons, and its first two parts are reprinted
        // zero-padded. For example, "9:05" becomes "09:05 ". When the last timeline draw failed,
        // "error" follows after a newline.
        val y = DateTimeUtils.getCurrentCalendar().timeInMillis
        val arr = DateTimeUtils.formatTimeAlt(y)!!
        val timeText = arr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        paint.reset()
        paint.color = ContextCompat.getColor(context, accentColor)
        paint.textSize = PlanetaryHours.spToPx(40f)
        val timeString = String.format(Locale.getDefault(),
            "%02d:%02d \n" + if (hasError) "error" else "",
            timeText[0].toInt(), timeText[1].toInt())
        var bounds: Rect
        bounds = Rect()
        paint.getTextBounds(timeString, 0, timeString.length, bounds)
        // The text is centred horizontally, and its baseline is half the text height below the
        // centre. For example, text 200 px wide at centreX 200 starts at x = 100.
        val x = (centerX - bounds.width() / 2).toFloat()
        val bottomPadding = bounds.height() / 2
        val y2 = (centerY + bottomPadding).toFloat()
        canvas.drawText(timeString, x, y2, paint)
    }

    /**
     * Draw the radial gradient for the timeline
     */
    private fun drawSweepGradient(paint: Paint, canvas: Canvas,
                                  centerX: Float, centerY: Float, startAngle: Float, oval: RectF) {
        // With null positions the three colours are spread evenly at 0, 0.5 and 1 of the sweep.
        // The accent colour sits at both ends and white lies halfway round.
        val colors = IntArray(3)
        colors[0] = ContextCompat.getColor(context, accentColor)
        colors[1] = Color.WHITE
        colors[2] = ContextCompat.getColor(context, accentColor)
        val sweepGradient = SweepGradient(centerX, centerY, colors, null)
        // Rotating by `startAngle` puts the accent seam at the current time and the white band
        // opposite it.
        matrixNew.reset()
        matrixNew.preRotate(startAngle, centerX, centerY)
        sweepGradient.setLocalMatrix(matrixNew)
        paint.shader = sweepGradient

        // now need to draw the arc, use 360 arc to make it a circle
        canvas.drawArc(oval, startAngle, 360f, true, paint)

        // Clear for next hour / drawing
        paint.reset()
    }

    /**
     * Return the color for the planet hour at the supplied index
     */
    private fun colorFor(hourIndex: Int): Int {
        // What color filter for this hour?
        return  astro.getPlanetColor(context, astro.recordHours[hourIndex].hourPlanet)
    }

    /**
     * Initialise the drawables from the styled attributes
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        // Load attributes
        val attributes = context.obtainStyledAttributes(
            attrs,
            R.styleable.ClockView, defStyle, 0)

        // The paint, path and matrix are created here, before `setFace` triggers an invalidate
        // that could lead to a draw using them.
        val clockFace = attributes.getDrawable(R.styleable.ClockView_astroClockFace)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        path = Path()
        matrixNew = Matrix()
        this.context = context

        if (clockFace != null) {
            setFace(clockFace)
        } else {
            setFace(R.drawable.clock_face_400)
        }

        val hourHand = attributes.getDrawable(R.styleable.ClockView_astroHourHand)
        val minuteHand = attributes.getDrawable(R.styleable.ClockView_astroMinuteHand)
        // Both hand drawables are read before `recycle`, because the attributes cannot be read
        // after it.
        attributes.recycle()

        calendar = DateTimeUtils.getCurrentCalendar()

        // Missing attributes fall back to the bundled hand drawables, and the `!!` throws if those
        // cannot be loaded.
        handsDrawer = ClockHandsDrawer(hourHand
            ?: ContextCompat.getDrawable(context, R.drawable.hour_hand)!!,
            minuteHand ?: ContextCompat.getDrawable(context, R.drawable.minute_hand)!!)
    }

    /**
     * Set the clockFace
     */
    private fun setFace(facePicture: Int) {
        // The `!!` throws if the resource cannot be loaded as a drawable.
        setFace(ContextCompat.getDrawable(context, facePicture)!!)
    }

    /**
     * Set the face/background of the clock that the hands sit on
     */
    private fun setFace(faceDrawable: Drawable) {
        this.faceDrawable = faceDrawable
        faceChanged = true
        // For example, a 400-px face with 12 dp at density 2 (24 px) gives 376.
        faceHeight = faceDrawable.intrinsicHeight - PlanetaryHours.dpToPx(paddingDp)
        faceWidth = faceDrawable.intrinsicWidth - PlanetaryHours.dpToPx(paddingDp)
        invalidate()
    }

    private fun setHasError(hasError: Boolean) {
        this.hasError = hasError
    }

    override fun getSuggestedMinimumHeight(): Int {
        return faceHeight
    }

    override fun getSuggestedMinimumWidth(): Int {
        return faceWidth
    }


    /**
     * Render the clock
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // faceChanged is captured once and cleared, so face bounds are set and the hands drawer is
        // told of the change only on the first draw after it that does not fail.
        val changed = faceChanged
        if (faceChanged) faceChanged = false

        // The differences between the `onLayout` copies give the view's own size, and half of each
        // is the drawing centre.
        val availableWidth = right - left
        val availableHeight = bottom - top

        val topOffset = 0

        val x = availableWidth / 2
        val y = availableHeight / 2

        val w = faceWidth
        val h = faceHeight
        var scale = false
        //Margin (Clock face) Width
        val margin = PlanetaryHours.dpToPx(marginDp)

        try {
            //Get Current Hour
            currentIndex = astro.findCurrentIndex(astro.recordHours, false)
            //Get Hour Index Planet color
            accentColor = colorFor(currentIndex)

            //Draw Timeline
            drawTimeline(canvas, paint, w.toFloat(), h.toFloat(), x.toFloat(), y.toFloat(), margin)

            //Set zoom base levels
            if (availableWidth < w || availableHeight < h) {
                scale = true
                val scaleX = availableWidth.toFloat() / w
                val scaleY = availableHeight.toFloat() / h

                val scale = min(scaleX, scaleY)

                canvas.save()
                canvas.scale(scale, scale, x.toFloat(), y.toFloat())
            }

            // Bounds are only set on a draw that follows a face or size change. Later draws reuse
            // them.
            if (changed) {
                faceDrawable.setBounds(x - w / 2, topOffset + y - h / 2, x + w / 2, topOffset + y + h / 2)
            }

            // Draw the face behind the hands
            faceDrawable.draw(canvas)

            // Draw the hands
            handsDrawer.drawClock(canvas, x, topOffset + y, w, h, calendar, changed)

            // Draw the time
            drawCenterTime(canvas, paint, x, topOffset + y)

            // While a timeline error is flagged, every notification this app has shown is
            // cancelled on each draw.
            if (hasError) {
                val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
            }

            // Undo the scaling
            if (scale) canvas.restore()

        } catch (ex: Exception) {
            ex.printStackTrace()
            // The change is kept for the next draw, whose bounds were not set by this one.
            if (changed) faceChanged = true
        }
    }

    /**
     * The bounds are kept for `onDraw`, which cannot compute the centre without them.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        this.right = right
        this.left = left
        this.top = top
        this.bottom = bottom
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var scaleX = 1f
        var scaleY = 1f

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthAllowed = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightAllowed = MeasureSpec.getSize(heightMeasureSpec)

        // Only a bounded dimension can shrink the face, and the smaller ratio keeps the aspect
        // ratio. `getDefaultSize` returns the spec size for AT_MOST and EXACTLY. For example, with
        // an unspecified width, AT_MOST 200 height and a 376 face, the width becomes 200 and the
        // height 200.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            if (widthAllowed < faceWidth) scaleX = widthAllowed.toFloat() / faceWidth
        }
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            if (heightAllowed < faceHeight) scaleY = heightAllowed.toFloat() / faceHeight
        }

        var scale = Math.min(scaleX, scaleY)

        setMeasuredDimension(
            getDefaultSize((faceWidth * scale).toInt(), widthMeasureSpec),
            getDefaultSize((faceHeight * scale).toInt(), heightMeasureSpec)
        )
    }

    /**
     * A new size moves the centre, so the face bounds are re-set on the next draw.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        faceChanged = true
    }
}
