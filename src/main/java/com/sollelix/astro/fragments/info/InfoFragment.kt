/*
 * Fragment that shows two pie charts of fit and not-fit hours loaded from a view model, plus a
 * spinner of chapter titles whose selection shows the matching description. Tapping a slice
 * selects the chapter whose title equals the slice label. On view creation, the chapter of the
 * planet ruling the saved current hour is preselected. The views are looked up in onViewCreated,
 * which must run before selectChapter or any chart callback because chapterSpinner and
 * descriptionView are lateinit.
 */
package com.sollelix.astro.fragments.info

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.sollelix.astro.AdAware
import com.sollelix.astro.R
import com.sollelix.astro.fragments.BaseFragment
import com.sollelix.astro.utils.getStringArray
import com.sollelix.astro.utils.lazyNone
import com.sollelix.astro.utils.prefs.TempCurrentHourPref.Companion as TempCurrentHourPref

class InfoFragment : BaseFragment(), AdAware, OnChartValueSelectedListener {

    /**
     * Nullable because the layout may not contain this chart; showChartData skips a missing one.
     */
    private var fitChart: PieChart? = null
    private var notFitChart: PieChart? = null
    override fun getLayoutResId(): Int
        = R.layout.fragment_interpretation_tab
    override fun getAdUnitStringId(): Int
        = R.string.banner_ad_unit_id_interpretation

    private lateinit var chapterSpinner: Spinner
    lateinit var descriptionView: TextView

    /**
     * Created on first access and scoped to this fragment through ViewModelProviders.of(this).
     */
    val viewModel by lazyNone {
        ViewModelProviders
            .of(this)
            .get(FitHoursViewModel::class.java)
    }

    /**
     * Matched by exact string against both slice labels and hourPlanet values, so a title that
     * differs in any character is never selected.
     */
    private val chapterTitles: Array<String> = getStringArray(R.array.chapter_titles_array)
    private lateinit var fitItems: List<FitHoursResponse>
    private var notFitItems: List<FitHoursResponse> = emptyList()

    init {
        fitItems = emptyList()
    }


    private fun selectChapter(value: Int) {
        // Posted so the selection is applied after the spinner has its adapter and layout; false
        // turns off the selection animation.
        chapterSpinner.post {
            chapterSpinner.setSelection(value, false)
        }
    }

    private fun styleChart(chart: PieChart) {
        chart.setUsePercentValues(true)
        chart.animateY(300, Easing.EaseInOutQuad)
        chart.setEntryLabelColor(Color.BLACK)
        chart.setEntryLabelTextSize(8f)
        chart.legend.setEnabled(false)
        // Slice taps come back to this fragment's onValueSelected.
        chart.setOnChartValueSelectedListener(this)
        chart.description.setEnabled(false)
    }

    private fun populateChart(chart: PieChart, list: List<FitHoursResponse>) {

        val localEntries = ArrayList<PieEntry>()
        // An empty list leaves the chart as it was, with no data set.
        if (list.isEmpty()) return

        for (pos in list.indices) {
            // The slice size is the count and the label is hourMaster; onValueSelected later looks
            // this label up among the chapter titles.
            localEntries.add(PieEntry(list[pos].count.toFloat(), list[pos].hourMaster, 0))
        }
        val set = PieDataSet(localEntries, null)

        set.setDrawIcons(false)
        set.setSliceSpace(1f)
        set.setSelectionShift(5f)
        // add a lot of colors
        val colors = ArrayList<Int>()

        // The palettes are joined into one list that the data set assigns to slices in order.
        for (color in ColorTemplate.VORDIPLOM_COLORS)
            colors.add(color)
        for (color in ColorTemplate.JOYFUL_COLORS)
            colors.add(color)
        for (color in ColorTemplate.COLORFUL_COLORS)
            colors.add(color)
        for (color in ColorTemplate.LIBERTY_COLORS)
            colors.add(color)
        for (color in ColorTemplate.PASTEL_COLORS)
            colors.add(color)

        colors.add(ColorTemplate.getHoloBlue())
        set.setColors(colors)

        val data = PieData(set)
        // With percent values on, each slice shows its share of the total count: counts 3 and 1
        // display as 75% and 25%.
        data.setValueFormatter(PercentFormatter(chart))
        data.setValueTextSize(9f)
        data.setValueTextColor(Color.BLACK)
        chart.data = data
        chart.setDrawHoleEnabled(false)
        // Clears any earlier highlight and forces a redraw with the new data.
        chart.highlightValues(null)
        chart.invalidate()
    }

    private fun showChartData(fitAndNotFit: Pair<List<FitHoursResponse>, List<FitHoursResponse>>) {

        // Either chart may be absent from the layout; a missing one is skipped, and fitChart gets
        // fitAndNotFit.first while notFitChart gets fitAndNotFit.second.
        fitChart?.let {
            styleChart(it)
            populateChart(it, fitAndNotFit.first)
        }
        notFitChart?.let {
            styleChart(it)
            populateChart(it, fitAndNotFit.second)
        }

    }

//----------------------------------0verride-------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fitChart = view.findViewById(R.id.pie_fit)
        notFitChart = view.findViewById(R.id.pie_not_fit)

        descriptionView = rootView.findViewById(R.id.tv_description)
        chapterSpinner = rootView.findViewById(R.id.chapter_chooser_spinner)
        rootView.findViewById<TextView>(R.id.txt_version).text = "4.14"



        // The first list of the pair goes to fitChart and the second to notFitChart.
        viewModel.loadFitHours { showChartData(it) }

        // update current hour
        astroClock.showHour(astroClock.currentHour, true)

        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.chapter_titles_array,
            R.layout.spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
            // Apply the adapter to the spinner
            chapterSpinner.adapter = adapter
        }

        val descriptions = getStringArray(R.array.chapter_description_array)
        // The saved hour is a string; if it is not an integer, index 0 is used below.
        val currentValue = TempCurrentHourPref.getTempCurrentHour()

        // Chapter of the planet ruling today's hour at the saved index, or -1 when no title names it.
        val selectedIndex = chapterTitles.toList().indexOf(astroClock.todayHours.getOrNull(currentValue.toIntOrNull() ?: 0)?.hourPlanet)

        chapterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                itemSelected: View?,
                selectedItemPosition: Int,
                selectedId: Long
            ) {

                // itemSelected can be null; only then is restyling skipped, while the description
                // is still updated.
                itemSelected?.let {
                    it.background = ContextCompat.getDrawable(
                        requireContext(),
                        android.R.color.transparent
                    )
                    (parent.getChildAt(0) as TextView).apply {
                        textSize = 20f
                        setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
                    }
                }
                // The description follows the chosen row.
                descriptionView.text = descriptions[selectedItemPosition]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Called after the listener is set, so the posted selection also fills in the description.
        selectChapter(selectedIndex)

    }

    override fun onValueSelected(e: Entry?, highlight: Highlight?) {
        // Every entry the charts hold is a PieEntry, so the cast holds for slices from either
        // chart.
        val chapter = chapterTitles.toList().indexOf((e as PieEntry).label)
        selectChapter(chapter)
    }


    /**
     * Clearing a highlight leaves the chosen chapter unchanged.
     */
    override fun onNothingSelected() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
