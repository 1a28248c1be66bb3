/*
 * Supplies the pictures for a drawing catalogue: a fixed menu of 30 category-tagged cover
 * drawables, a list of drawable ids for each menu entry, and a three-item recommended list.
 * Construction fills imagesMenu, numbers its entries and then reverses it. getImages turns a
 * position into a list of images, taken either from the lazily built local arrays or from the
 * Picture objects a caller has stored in listServer. The lists returned by getImages and
 * getRecommendedList are newly built, so callers can edit them without changing the stored data.
 */
package garbedex.drawings

import android.content.Context
import garbedex.drawings.network.dto.Picture
import garbedex.drawings.network.dto.Recommended
import garbedex.drawings.pojo.Image

/**
 * Holds no Context. Only getRecommendedList needs one, and it is passed in per call, so an
 * instance can outlive any single screen.
 */
class ImageLibrary() {

    /**
     * Starts empty and is replaced from outside. It must hold a Picture whose index equals the
     * requested position before getImages is called with isFromServer = true.
     */
    var listServer: List<Picture> = emptyList()
    /**
     * Filled only by init. Each Image pairs a menu drawable with a mutable list of category names.
     * After construction the list order is the reverse of the order the entries were added.
     */
    val imagesMenu: MutableList<Image> = mutableListOf()

    /**
     * The add order below fixes the indices. image_menu01 is added first and so receives index 0,
     * and image_menu30 receives index 29. Inserting or moving an entry shifts the index of every
     * entry after it.
     */
    init {
        // Each tag list holds a single category. Several categories repeat across entries, for
        // example "Farm" and "Safari".
        imagesMenu.add(Image(R.drawable.image_menu01, mutableListOf("Birds")))
        imagesMenu.add(Image(R.drawable.image_menu02, mutableListOf("Birds")))
        imagesMenu.add(Image(R.drawable.image_menu03, mutableListOf("Safari")))
        imagesMenu.add(Image(R.drawable.image_menu04, mutableListOf("Dogs")))
        imagesMenu.add(Image(R.drawable.image_menu05, mutableListOf("Arctic")))
        imagesMenu.add(Image(R.drawable.image_menu06, mutableListOf("Fantasy")))
        imagesMenu.add(Image(R.drawable.image_menu07, mutableListOf("Safari")))
        imagesMenu.add(Image(R.drawable.image_menu08, mutableListOf("Safari")))
        imagesMenu.add(Image(R.drawable.image_menu09, mutableListOf("Cats")))
        imagesMenu.add(Image(R.drawable.image_menu10, mutableListOf("Dogs")))

        imagesMenu.add(Image(R.drawable.image_menu11, mutableListOf("Sea life")))
        imagesMenu.add(Image(R.drawable.image_menu12, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu13, mutableListOf("Sea life")))
        imagesMenu.add(Image(R.drawable.image_menu14, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu15, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu16, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu17, mutableListOf("Fantasy")))
        imagesMenu.add(Image(R.drawable.image_menu18, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu19, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu20, mutableListOf("Safari")))

        imagesMenu.add(Image(R.drawable.image_menu21, mutableListOf("Safari")))
        imagesMenu.add(Image(R.drawable.image_menu22, mutableListOf("Sea life")))
        imagesMenu.add(Image(R.drawable.image_menu23, mutableListOf("Farm")))
        imagesMenu.add(Image(R.drawable.image_menu24, mutableListOf("Sea life")))
        imagesMenu.add(Image(R.drawable.image_menu25, mutableListOf("Insects")))
        imagesMenu.add(Image(R.drawable.image_menu26, mutableListOf("Insects")))
        imagesMenu.add(Image(R.drawable.image_menu27, mutableListOf("Insects")))
        imagesMenu.add(Image(R.drawable.image_menu28, mutableListOf("Wild Animals")))
        imagesMenu.add(Image(R.drawable.image_menu29, mutableListOf("Wild Animals")))
        imagesMenu.add(Image(R.drawable.image_menu30, mutableListOf("Cats")))

        // indices are assigned before the list is reversed
        updateIndex()
        // After reversal, list position and stored index run in opposite directions, so index = 29
        // - position. image_menu30 now sits at position 0 with index 29, and image_menu01 sits at
        // position 29 with index 0.
        imagesMenu.reverse()
    }

    /**
     * Writes each Image's current list position into its index field, mutating the Image objects
     * in place. It runs before reverse(), so calling it again after the reversal would renumber
     * the entries by their reversed order.
     */
    private fun updateIndex() {
        for (i in 0 until imagesMenu.size) {
            imagesMenu[i].index = i
        }
    }

    /**
     * Like every imageArrayN below, this is built on first access and then cached for the life of
     * the instance. imageArray1 holds nine ids and is served for position 0, which is the index
     * carried by image_menu01.
     */
    private val imageArray1: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0101, R.drawable.image0102, R.drawable.image0103, R.drawable.image0104, R.drawable.image0105,
            R.drawable.image0106, R.drawable.image0107, R.drawable.image0108, R.drawable.image0109)
    }

    private val imageArray2: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0201, R.drawable.image0202, R.drawable.image0203, R.drawable.image0204, R.drawable.image0205,
            R.drawable.image0206, R.drawable.image0207, R.drawable.image0208, R.drawable.image0209, R.drawable.image0210)
    }

    private val imageArray3: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0301, R.drawable.image0302, R.drawable.image0303, R.drawable.image0304, R.drawable.image0305,
            R.drawable.image0306, R.drawable.image0307, R.drawable.image0308, R.drawable.image0309)
    }

    private val imageArray4: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0401, R.drawable.image0402, R.drawable.image0403, R.drawable.image0404, R.drawable.image0405,
            R.drawable.image0406, R.drawable.image0407, R.drawable.image0408, R.drawable.image0409, R.drawable.image0410)
    }

    private val imageArray5: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0501, R.drawable.image0502, R.drawable.image0503, R.drawable.image0504, R.drawable.image0505,
            R.drawable.image0506, R.drawable.image0507, R.drawable.image0508, R.drawable.image0509, R.drawable.image0510)
    }

    private val imageArray6: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0601, R.drawable.image0602, R.drawable.image0603, R.drawable.image0604, R.drawable.image0605,
            R.drawable.image0606, R.drawable.image0607, R.drawable.image0608, R.drawable.image0609, R.drawable.image0610)
    }

    private val imageArray7: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0701, R.drawable.image0702, R.drawable.image0703, R.drawable.image0704, R.drawable.image0705,
            R.drawable.image0706, R.drawable.image0707, R.drawable.image0708, R.drawable.image0709, R.drawable.image0710)
    }

    private val imageArray8: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0801, R.drawable.image0802, R.drawable.image0803, R.drawable.image0804, R.drawable.image0805,
            R.drawable.image0806, R.drawable.image0807, R.drawable.image0808, R.drawable.image0809, R.drawable.image0810)
    }

    private val imageArray9: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image0901, R.drawable.image0902, R.drawable.image0903, R.drawable.image0904, R.drawable.image0905,
            R.drawable.image0906, R.drawable.image0907, R.drawable.image0908, R.drawable.image0909, R.drawable.image0910)
    }

    private val imageArray10: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1001, R.drawable.image1002, R.drawable.image1003, R.drawable.image1004, R.drawable.image1005,
            R.drawable.image1006, R.drawable.image1007, R.drawable.image1008, R.drawable.image1009, R.drawable.image1010)
    }

    private val imageArray11: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1101, R.drawable.image1102, R.drawable.image1103, R.drawable.image1104, R.drawable.image1105,
            R.drawable.image1106, R.drawable.image1107, R.drawable.image1108, R.drawable.image1109, R.drawable.image1110,
            R.drawable.image1111)
    }

    private val imageArray12: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1201, R.drawable.image1202, R.drawable.image1203, R.drawable.image1204, R.drawable.image1205,
            R.drawable.image1206, R.drawable.image1207, R.drawable.image1208, R.drawable.image1209)
    }

    private val imageArray13: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1301, R.drawable.image1302, R.drawable.image1303, R.drawable.image1304, R.drawable.image1305,
            R.drawable.image1306)
    }

    private val imageArray14: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1401, R.drawable.image1402, R.drawable.image1403, R.drawable.image1404, R.drawable.image1405,
            R.drawable.image1406)
    }

    /**
     * Sets range from four ids (imageArray15 and imageArray16) to sixteen (imageArray30). Callers
     * must not assume a fixed page count.
     */
    private val imageArray15: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1501, R.drawable.image1502, R.drawable.image1503, R.drawable.image1504)
    }

    private val imageArray16: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1601, R.drawable.image1602, R.drawable.image1603, R.drawable.image1604)
    }

    private val imageArray17: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1701, R.drawable.image1702, R.drawable.image1703, R.drawable.image1704, R.drawable.image1705)
    }

    private val imageArray18: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1801, R.drawable.image1802, R.drawable.image1803, R.drawable.image1804, R.drawable.image1805)
    }

    private val imageArray19: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image1901, R.drawable.image1902, R.drawable.image1903, R.drawable.image1904, R.drawable.image1905,
            R.drawable.image1906, R.drawable.image1907, R.drawable.image1908)
    }

    private val imageArray20: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2001, R.drawable.image2002, R.drawable.image2003, R.drawable.image2004, R.drawable.image2005,
            R.drawable.image2006, R.drawable.image2007, R.drawable.image2008)
    }

    private val imageArray21: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2101, R.drawable.image2102, R.drawable.image2103, R.drawable.image2104, R.drawable.image2105, R.drawable.image2106)
    }

    private val imageArray22: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2201, R.drawable.image2202, R.drawable.image2203, R.drawable.image2204, R.drawable.image2205,
            R.drawable.image2206, R.drawable.image2207, R.drawable.image2208)
    }

    private val imageArray23: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2301, R.drawable.image2302, R.drawable.image2303, R.drawable.image2304, R.drawable.image2305)
    }

    private val imageArray24: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2401, R.drawable.image2402, R.drawable.image2403, R.drawable.image2404, R.drawable.image2405,
            R.drawable.image2406, R.drawable.image2407, R.drawable.image2408, R.drawable.image2409)
    }

    private val imageArray25: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2501, R.drawable.image2502, R.drawable.image2503, R.drawable.image2504, R.drawable.image2505,
            R.drawable.image2506, R.drawable.image2507, R.drawable.image2508, R.drawable.image2509)
    }

    private val imageArray26: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2601, R.drawable.image2602, R.drawable.image2603, R.drawable.image2604, R.drawable.image2605,
            R.drawable.image2606, R.drawable.image2607)
    }

    private val imageArray27: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2701, R.drawable.image2702, R.drawable.image2703, R.drawable.image2704, R.drawable.image2705)
    }

    private val imageArray28: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2801, R.drawable.image2802, R.drawable.image2803, R.drawable.image2804, R.drawable.image2805,
            R.drawable.image2806, R.drawable.image2807, R.drawable.image2808, R.drawable.image2809, R.drawable.image2810)
    }

    private val imageArray29: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image2901, R.drawable.image2902, R.drawable.image2903, R.drawable.image2904, R.drawable.image2905,
            R.drawable.image2906)
    }

    /**
     * This is the largest set, served for position 29, which is the index image_menu30 carries.
     */
    private val imageArray30: MutableList<Int> by lazy {
        mutableListOf(R.drawable.image3001, R.drawable.image3002, R.drawable.image3003, R.drawable.image3004, R.drawable.image3005,
            R.drawable.image3006, R.drawable.image3007, R.drawable.image3008,  R.drawable.image3009, R.drawable.image3010,
            R.drawable.image3011, R.drawable.image3012, R.drawable.image3013, R.drawable.image3014, R.drawable.image3015, R.drawable.image3016)
    }

    /**
     * Position is zero-based, matching the index values written by updateIndex. The server path
     * returns whatever element type Picture.images holds, while the local path returns Int
     * drawable ids. This is why the declared element type is Any.
     */
    fun getImages(position: Int, isFromServer: Boolean): List<Any> {
        if (isFromServer) {
            // find returns the first Picture whose index matches, so any later duplicates with the
            // same index are ignored. The search runs over whatever listServer holds at the moment
            // of the call.
            val picture: Picture? = listServer.find { it.index == position }
            // If no Picture matched, including when listServer is still empty, the !! throws a
            // NullPointerException instead of falling back to local images.
            return picture!!.images.toMutableList()
        }
        // Shifts to one-based numbering so each branch value equals its array number. For example,
        // getImages(4, false) evaluates 5 and returns a copy of imageArray5's ten ids.
        return when (position + 1) {
            // toMutableList copies the lazily cached list, so edits by the caller never alter the
            // array seen by later calls.
            1 -> imageArray1.toMutableList()
            2 -> imageArray2.toMutableList()
            3 -> imageArray3.toMutableList()
            4 -> imageArray4.toMutableList()
            5 -> imageArray5.toMutableList()
            6 -> imageArray6.toMutableList()
            7 -> imageArray7.toMutableList()
            8 -> imageArray8.toMutableList()
            9 -> imageArray9.toMutableList()
            10 -> imageArray10.toMutableList()
            11 -> imageArray11.toMutableList()
            12 -> imageArray12.toMutableList()
            13 -> imageArray13.toMutableList()
            14 -> imageArray14.toMutableList()
            15 -> imageArray15.toMutableList()
            16 -> imageArray16.toMutableList()
            17 -> imageArray17.toMutableList()
            18 -> imageArray18.toMutableList()
            19 -> imageArray19.toMutableList()
            20 -> imageArray20.toMutableList()
            21 -> imageArray21.toMutableList()
            22 -> imageArray22.toMutableList()
            23 -> imageArray23.toMutableList()
            24 -> imageArray24.toMutableList()
            25 -> imageArray25.toMutableList()
            26 -> imageArray26.toMutableList()
            27 -> imageArray27.toMutableList()
            28 -> imageArray28.toMutableList()
            29 -> imageArray29.toMutableList()
            // Any position outside 0..29 reaches the fallback. For example, position 30 gives 31
            // and position -1 gives 0, and both return imageArray10.
            30 -> imageArray30.toMutableList()
            else -> imageArray10.toMutableList() // fallback set for unknown positions
        }
    }

    /**
     * Builds a new list on every call. Titles are resolved through the given Context, so they
     * follow that Context's locale and configuration.
     */
    fun getRecommendedList(context: Context): MutableList<Recommended> {
        val r1 = context.getString(R.string.recommended1)
        val r2 = context.getString(R.string.recommended2)
        val r3 = context.getString(R.string.recommended3)
        val recommended = mutableListOf<Recommended>()
        // Entries keep this insertion order, and all three pass 0 as their first argument. Each
        // pairs a resolved string with its Constants value and a drawable.
        recommended.add(Recommended(0, r1, Constants.RECOMMENDED1, R.drawable.draw_animals))
        recommended.add(Recommended(0, r2, Constants.RECOMMENDED2, R.drawable.tricks))
        recommended.add(Recommended(0, r3, Constants.RECOMMENDED3, R.drawable.tests))
        return recommended
    }
}
