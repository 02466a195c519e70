/*
 * Lists the app's selectable fonts and pairs each one with a display title and a font resource id.
 * The companion exposes the full list and a fixed subset.
 */
package com.lordevio.core.items

import stop.motion.app.R

/**
 * title is a separate label and does not always follow the constant name (HETAROSIAT has
 * "hetarosia"), so look fonts up by name, not by title.
 */
enum class Font(val title: String, val id: Int) {

    /**
     * Declaration order is the order that all() returns, and it sets each ordinal, so inserting or
     * moving a constant changes both.
     */
    ROBOTO("Original", R.font.roboto),
    ANSLEY_DISPLAY_REGULAR("Ansley Display", R.font.ansley_display_regular),
    ANTRE("antre", R.font.antre),
    AUDREY_NORMAL("Audrey", R.font.audrey_normal),
    AE("Зижёба", R.font.ae),
    BANDYCYR("BandyCyr", R.font.bandycyr),
    BEOGRAD("Beograd", R.font.beograd),
    BLKCHCRY("BlackChancery", R.font.blkchcry),
    BLOGGER_SANS("Blogger Sans", R.font.blogger_sans),
    BLOWBRUSH("BlowBrush", R.font.blowbrush),
    BRYNDAN_HANDWRITING("Bryndan Handwriting", R.font.bryndan_handwriting),
    BRYNDAN_WRITE("Bryndan Write", R.font.bryndan_write),
    COMIC_ANDY("comic andy", R.font.comic_andy),
    CORNERSTONE("Cornerstone", R.font.cornerstone),
    DECORLZ_NM1("Decorlz", R.font.decorlz_nm1),
    EARWIG_FACTORY_RG("Earwig Factory", R.font.earwig_factory_rg),
    FAKE_RECEIPT("Fake Receipt", R.font.fake_receipt),
    GLAMETRIX("Glametrix", R.font.glametrix),
    HAMURZ_FREE_VERSION("Hamurz Free Version", R.font.hamurz_free_version),
    HETAROSIAT("hetarosia", R.font.hetarosiat),
    INTRUDER("Intruder Alert", R.font.intruder),
    LIBRARY_3_AM("LIBRARY 3 AM", R.font.library_3_am),
    MANJIRO_SCRIPT("ManjiroScript", R.font.manjiro_script),
    MAQUINADA_SERIF("Maquinada Serif", R.font.maquinada_serif),
    METAL_MACABRE("Metal Macabre", R.font.metal_macabre),
    MILUDALAND("Miludaland", R.font.miludaland),
    NJNARUTO("Ninja Naruto", R.font.njnaruto),
    PIXOGRAD("Pixograd", R.font.pixograd),
    PRECIOUS("Precious", R.font.precious),
    RM_ALBION("RM Albion", R.font.rm_albion),
    RUSLAN_DISPLAY("Ruslan Display", R.font.ruslan_display),
    SELIMA("Selima", R.font.selima),
    SHELLAHERA_SCRIPT_DEMO("Shellahera Script Demo", R.font.shellahera_script_demo),
    SIMPLIFICA_TYPEFACE("Simplifica", R.font.simplifica_typeface),
    SOPHIA("Sophia", R.font.sophia),
    STILL_TIME("Still Time", R.font.still_time),
    SWISTBLNK_DUWHOERS_BRUSH("Swistblnk Duwhoers Brush", R.font.swistblnk_duwhoers_brush),
    SWISTBLNK_NEAMENTS_FREE("Swistblnk Neaments", R.font.swistblnk_neaments_free),
    TAHU("Tahu!", R.font.tahu),
    TTWPGOTT("Truetypewriter PolyglOTT", R.font.ttwpgott),
    VARIANE_SCRIPT("Variane Script", R.font.variane_script),
    ZNIKOMIT_NO_24("ZnikomitNo24", R.font.znikomit_no_24),
    LOBSTER_TWO("Lobster Two", R.font.lobster_two),
    PACIFICO("Pacifico", R.font.pacifico),
    DEFTONE_STYLUS("Deftone Stylus", R.font.deftone_stylus),
    EUTEMIA_I("Eutemia I", R.font.eutemia_i),
    SCRIPTINA("Scriptina", R.font.scriptina),
    PECITA("Pecita", R.font.pecita),
    BROWNBAGLUNCH("Brown Bag Lunch", R.font.brownbaglunch),
    PAINTYPAINT("Painty Paint", R.font.paintypaint),
    SERPICO("Serpico", R.font.serpico),
    CEVICHE_ONE("Ceviche One", R.font.ceviche_one),
    ANTSYPANTS("Antsy Pants", R.font.antsypants),
    AIRSTREAM_NF("Airstream NF", R.font.airstream_nf),
    ANAKRONISM("Anakronism", R.font.anakronism),
    BRADLEY_GRATIS("Bradley Gratis", R.font.bradley_gratis),
    GOTISCH_WEISS_UNZ1A("Gotisch Weiss Unz1a", R.font.gotisch_weiss_unz1a),
    CASLON_ANTIQUE("Caslon Antique", R.font.caslon_antique),
    ALMENDRA_SC("Almendra SC", R.font.almendra_sc),
    NAUTILUS_POMPILIUS("Nautilus Pompilius", R.font.nautilus_pompilius),
    MOLOT("Molot", R.font.molot),
    HIGH_SUMMIT("High Summit", R.font.high_summit),
    LALYTTA("Lalytta", R.font.lalytta);

    companion object {
        /**
         * values() builds a fresh array on each call, so each caller gets a new list in
         * declaration order, starting with ROBOTO.
         */
        fun all() = Font.values().toList()

        /**
         * Returns a new array of 15 hand-picked constants; a font added to the enum is left out of
         * this list unless it is also added here.
         */
        fun cyrillic(): Array<Font> = arrayOf(AE, BANDYCYR, BEOGRAD, BRYNDAN_HANDWRITING, BRYNDAN_WRITE, DECORLZ_NM1,
                GLAMETRIX, LIBRARY_3_AM, MANJIRO_SCRIPT, MILUDALAND, RUSLAN_DISPLAY, TTWPGOTT, ZNIKOMIT_NO_24,
                NAUTILUS_POMPILIUS, MOLOT)
    }
}
