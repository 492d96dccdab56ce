/*
 * Shows address suggestions in a drop-down list, keeping its own item list in place of
 * ArrayAdapter's storage. Each item is rendered by getView as a row whose city and country come
 * from the first String array inside the item, and a tap on that row hands the array to the
 * listener set through setOnClickListener. The filter snapshots the list the first time it runs,
 * then publishes either that snapshot (empty constraint) or an empty list as the new shown list.
 */
package com.sollelix.astro.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.sollelix.astro.R

/**
 * The context must be non-null or construction throws; the resource id 0 goes unused because
 * getView inflates its own layout.
 */
class AddressAdapter(private val context: Context?): ArrayAdapter<Any>(context!!, 0), Filterable {

    /**
     * Holds the three child views found once per inflated row; it is stored in the row's tag so
     * recycled rows skip the lookups.
     */
    private class ViewHolder {

        private var city: TextView? = null
        private var country: TextView? = null
        private var smallIcon: ImageView? = null

        fun getSmallIcon(): ImageView? {
            return smallIcon
        }

        fun getCity(): TextView? {
            return city
        }

        fun getCountry(): TextView? {
            return country
        }

        fun setSmallIcon(smallIcon: ImageView?) {
            this.smallIcon = smallIcon
        }

        fun setCity(city: TextView?) {
            this.city = city
        }

        fun setCountry(country: TextView?) {
            this.country = country
        }
    }

    /**
     * Null until the first filtering, then a copy of items; an empty constraint publishes this
     * same list object, so items and this field then share one list.
     */
    private var filteredItems: ArrayList<Any>? = null
    private var items: ArrayList<Any>? = ArrayList()
    /**
     * Must be set before a populated row is tapped, or reading it throws.
     */
    private lateinit var onClickListener: (Array<String>) -> Unit

    override fun add(item: Any?) {

        // A null item throws here; the notify makes attached views redraw.
        items?.add(item!!)
        notifyDataSetChanged()
    }

    override fun addAll(collection: MutableCollection<out Any?>) {
        // A null element throws partway through, leaving the earlier elements added.
        for(item in collection) items?.add(item!!)
        notifyDataSetChanged()
    }

    override fun clear() {
        items!!.clear()
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: (Array<String>) -> Unit) {
        onClickListener = listener
    }

    fun setOnAddressSelectedListener(listener: (Array<String>) -> Unit) = setOnClickListener(listener)

    override fun getCount() = items!!.size

    override fun getFilter(): Filter {

        return object: Filter() {

            override fun performFiltering(constraint: CharSequence?): FilterResults {

                val filterResult = FilterResults()
                val itemList = ArrayList<Any>()

                // The snapshot is taken only once, so later filterings restore this copy rather
                // than the current list.
                if(filteredItems == null) filteredItems = ArrayList(items!!)

                if(constraint == null || constraint.isEmpty()) {

                    filterResult.count = filteredItems!!.size
                    filterResult.values = filteredItems
                }

                else {

                    // A non-empty constraint gives an empty list
                    filterResult.count = itemList.size
                    filterResult.values = itemList
                }

                return filterResult
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {

                // Replaces the shown list outright; the cast assumes performFiltering always
                // supplies an ArrayList.
                items = results.values as ArrayList<Any>
                notifyDataSetChanged()
            }
        }
    }

    override fun getItem(position: Int): Any? = items!![position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view: View?

        val holder: ViewHolder

        if(convertView == null) {

            holder = ViewHolder()
            val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with no parent, so the root's layout params are not taken from the
            // drop-down.
            view = inflater.inflate(R.layout.adapter_item_address_prediction, null)

            holder.setCity(view?.findViewById<View>(R.id.adapterItemCity) as TextView)
            holder.setCountry(view.findViewById<View>(R.id.adapterItemCountry) as TextView)
            holder.setSmallIcon(view.findViewById<View>(R.id.adapterItemAddressPredictionSmallIcon) as ImageView)

            view.tag = holder
        }

        else {

            holder = convertView.tag as ViewHolder
            view = convertView
        }

        // Each item must be a list whose first element is a String array of at least two entries:
        // an item [["Paris","France"]] shows Paris as city and France as country.
        val suggestion = getItem(position) as ArrayList<Array<String>>

        // An empty item list leaves a recycled row with the texts and click handler it had before.
        if(suggestion.size > 0) {

            val address = suggestion[0]

            holder.getCountry()?.text = address[1]
            holder.getCity()?.text = address[0]

            view.setOnClickListener { onClickListener(address) }

            holder.getSmallIcon()?.visibility = View.VISIBLE
        }

        return view
    }

    override fun isEmpty(): Boolean = items!!.size == 0
}
