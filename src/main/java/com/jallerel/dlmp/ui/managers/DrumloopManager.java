/*
 * Keeps a fixed, numbered catalogue of drumloop XML resources and reads them on demand through the
 * Android resource parser. The constructor fills a map from 1-based position to resource id. Every
 * lookup walks keys 1 to size in order, so index i in the returned arrays belongs to key i+1. The
 * three attribute readers stop at the first drumloop start tag, while readXml walks the whole
 * document and groups drum names by tick into three loop sections. Nothing parsed is cached: each
 * call reopens and rereads the resources, and getInstance shares one manager and its map across
 * callers.
 */
package com.jallerel.dlmp.ui.managers;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.models.Drumloop;
import com.jallerel.dlmp.ui.activities.PlayActivity;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DrumloopManager {
	
	/* 
	 * Main Loop = 0
	 * Roll One Loop = 1
	 * Roll Two Loop = 2
	 */
	public static final int MAIN_LOOP = 0;
	public static final int ROLL_ONE_LOOP = 1;
	public static final int ROLL_TWO_LOOP = 2;
	/**
	 * Sentinel that lies outside the 0 to 2 range of the loop constants, so it cannot be confused
	 * with a real loop index.
	 */
	public static final int NO_CHANGE_IN_LOOP = -1;
	
	/**
	 * Used only to reach the app Resources, from which every reader opens its XmlResourceParser.
	 */
	private Context mContext;
	
	/*
	 * Add a new drumloop to the end of this map when you create a new one.
	 */
	private Map<Integer,Integer> allDrumloops = new HashMap<Integer,Integer>();
	
	/**
	 * Shared manager created lazily by getInstance; it stays for the life of the process once set.
	 */
	private static DrumloopManager instance = null;
	
	/**
	 * Private so callers go through getInstance; the catalogue is filled here, so the map is
	 * complete before any lookup can run.
	 */
	private DrumloopManager(Context theContext) {
		this.mContext = theContext;
		addDrumloops();		
	}
	
	/**
	 * Only the context passed on the first call is stored; arguments on later calls are ignored
	 * and the existing manager is returned.
	 */
	public static DrumloopManager getInstance(Context theContext) {
        if(instance == null) {
              instance = new DrumloopManager(theContext);
        }
        return instance;
	}
	
	
	/*
	 * Add a new drumloop to the end of this list when you create a new one.
	 */
	public void addDrumloops() {
		// Keys start at 1 and rise by one per entry, so they run 1 to N with no gaps. The lookup
		// loops fetch key i+1 for i from 0 to size-1, so a skipped or reused key would leave a
		// null id and an unboxing failure. Registering the same resource under two keys gives two
		// entries with the same title.
		Integer i = 1;
		allDrumloops.put(i,R.xml.aerosmith_walk_this_way);
		
		i++;
		allDrumloops.put(i, R.xml.arctic_monkeys_brianstorm);
		
		i++;
		allDrumloops.put(i, R.xml.afro_rock);
		
		i++;
		allDrumloops.put(i, R.xml.afrocuban);
		
		i++;
		allDrumloops.put(i, R.xml.alice_cooper_schools_out);
		
		i++;
		allDrumloops.put(i, R.xml.alternative);
		
		i++;
		allDrumloops.put(i, R.xml.bachata);
		
		i++;
		allDrumloops.put(i, R.xml.ballad_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.basic_eight_beat);
		
		i++;
		allDrumloops.put(i, R.xml.beguine);
		
		i++;
		allDrumloops.put(i, R.xml.benny_goodman_sing_sing_sing);
		
		i++;
		allDrumloops.put(i, R.xml.bill_withers_use_me);
		
		i++;
		allDrumloops.put(i, R.xml.black_eyed_peas_boom_boom_pow);
		
		i++;
		allDrumloops.put(i, R.xml.blues_rock);
		
		i++;
		allDrumloops.put(i, R.xml.blur_song_two);
		
		i++;
		allDrumloops.put(i, R.xml.bon_jovi_you_give_love_a_bad_name);
		
		i++;
		allDrumloops.put(i, R.xml.boogaloo_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.bossa_nova_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.cha_cha_cha);
		
		i++;
		allDrumloops.put(i, R.xml.chuck_berry_johnny_b_goode);
		
		i++;
		allDrumloops.put(i, R.xml.country_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.country_rock);
		
		i++;
		allDrumloops.put(i, R.xml.cream_crossroads);
		
		i++;
		allDrumloops.put(i, R.xml.dance);
		
		i++;
		allDrumloops.put(i, R.xml.dandy_warhols_bohemian_like_you);
		
		i++;
		allDrumloops.put(i, R.xml.dave_brubeck_take_five);
		
		i++;
		allDrumloops.put(i, R.xml.deep_purple_smoke_on_the_water);
		
		i++;
		allDrumloops.put(i, R.xml.disco_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.double_bass_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.ed_sheran_thinking_out_load);
		
		i++;
		allDrumloops.put(i, R.xml.electro_pop);
		
		i++;
		allDrumloops.put(i, R.xml.fast_reggae);
				
		i++;
		allDrumloops.put(i, R.xml.flo_rida_whistle);
				
		i++;
		allDrumloops.put(i, R.xml.folk_rock);
		
		i++;
		allDrumloops.put(i, R.xml.franz_ferdinand_take_me_out);
		
		i++;
		allDrumloops.put(i, R.xml.funk_blues_one);
		
		i++;
		allDrumloops.put(i, R.xml.funk_blues_two);
		
		i++;
		allDrumloops.put(i, R.xml.funk_jazz_one);
		
		i++;
		allDrumloops.put(i, R.xml.funk_jazz_two);
		
		i++;
		allDrumloops.put(i, R.xml.funk_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.funk_rock_one);
		
		i++;
		allDrumloops.put(i, R.xml.funk_rock_two);
		
		i++;
		allDrumloops.put(i, R.xml.funk_seventies_one);
		
		i++;
		allDrumloops.put(i, R.xml.funk_seventies_two);
		
		i++;
		allDrumloops.put(i, R.xml.funk_seventies_three);
		
		i++;
		allDrumloops.put(i, R.xml.funky_reggae);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_ballad);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_caribbean_american);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_contemporary);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_funk_shuffle);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_linear_triplets);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_shout);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_shuffle_triplets);
		
		i++;
		allDrumloops.put(i, R.xml.gospel_waltz);
		
		i++;
		allDrumloops.put(i, R.xml.green_day_longview);
		
		i++;
		allDrumloops.put(i, R.xml.guns_n_roses_you_could_be_mine);
		
		i++;
		allDrumloops.put(i, R.xml.hard_rock);
		
		i++;
		allDrumloops.put(i, R.xml.heavy_metal);
		
		i++;
		allDrumloops.put(i, R.xml.heavy_metal_two);
		
		i++;
		allDrumloops.put(i, R.xml.hip_hop_pattern_one);
					
		i++;
		allDrumloops.put(i, R.xml.iggy_pop_lust_for_life);
		
		i++;
		allDrumloops.put(i, R.xml.iron_maiden_fear_of_the_dark);
		
		i++;
		allDrumloops.put(i, R.xml.james_brown_funky_drummer);
		
		i++;
		allDrumloops.put(i, R.xml.james_sit_down);
		
		i++;
		allDrumloops.put(i, R.xml.jazz_four_beat);
		
		i++;
		allDrumloops.put(i, R.xml.jazz_waltz);
		
		i++;
		allDrumloops.put(i, R.xml.jimi_hendrix_manic_depression);
		
		i++;
		allDrumloops.put(i, R.xml.katrina_and_the_waves_walking_on_sunshine);
		
		i++;
		allDrumloops.put(i, R.xml.latin_waltz);
		
		i++;
		allDrumloops.put(i, R.xml.lynyrd_skynyrd_sweet_home_alabama);
		
		i++;
		allDrumloops.put(i, R.xml.led_zeppelin_rock_n_roll);
		
		i++;
		allDrumloops.put(i, R.xml.madness_baggy_trousers);
		
		i++;
		allDrumloops.put(i, R.xml.mambo);
		
		i++;
		allDrumloops.put(i, R.xml.mazurka);
		
		i++;
		allDrumloops.put(i, R.xml.merengue);
		
		i++;
		allDrumloops.put(i, R.xml.metallica_enter_sandman);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_two_four);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_three_four);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_four_four);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_five_four);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_three_eight);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_five_eight);
				
		i++;
		allDrumloops.put(i, R.xml.metronome_six_eight);
		
		i++;
		allDrumloops.put(i, R.xml.metronome_seven_eight);
				
		i++;
		allDrumloops.put(i, R.xml.metronome_nine_eight);
				
		i++;
		allDrumloops.put(i, R.xml.metronome_twelve_eight);
				
		i++;
		allDrumloops.put(i, R.xml.michael_jackson_beat_it);
		
		i++;
		allDrumloops.put(i, R.xml.motown);
		
		i++;
		allDrumloops.put(i, R.xml.motown_rock);
		
		i++;
		allDrumloops.put(i, R.xml.musette_waltz);
		
		i++;
		allDrumloops.put(i, R.xml.nanigo);
		
		i++;
		allDrumloops.put(i, R.xml.nirvana_smells_like_teen_spirit);
		
		i++;
		allDrumloops.put(i, R.xml.pasodoble);
		
		i++;
		allDrumloops.put(i, R.xml.pharrell_williams_happy);
		
		i++;
		allDrumloops.put(i, R.xml.pop_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.pop_rock);
		
		i++;
		allDrumloops.put(i, R.xml.pop_six_eight);
		
		i++;
		allDrumloops.put(i, R.xml.primal_scream_rocks);
		
		i++;
		allDrumloops.put(i, R.xml.pulp_common_people);
		
		i++;
		allDrumloops.put(i, R.xml.pulp_fiction_misirlou);
		
		i++;
		allDrumloops.put(i, R.xml.punk_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.queen_we_will_rock_you);
		
		i++;
		allDrumloops.put(i, R.xml.reggae_one_drop_pattern);
		
		i++;
		allDrumloops.put(i, R.xml.rhumba);
		
		i++;
		allDrumloops.put(i, R.xml.rock_n_roll);
		
		i++;
		allDrumloops.put(i, R.xml.rock_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.rock_pattern_two);
		
		i++;
		allDrumloops.put(i, R.xml.rock_pattern_three);
		
		i++;
		allDrumloops.put(i, R.xml.rock_pattern_four);
		
		i++;
		allDrumloops.put(i, R.xml.rock_shuffle);
		
		i++;
		allDrumloops.put(i, R.xml.salsa_songo);
		
		i++;
		allDrumloops.put(i, R.xml.samba_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.samba_reggae);
		
		i++;
		allDrumloops.put(i, R.xml.seal_kiss_from_a_rose);
		
		i++;
		allDrumloops.put(i, R.xml.second_line_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_two);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_three);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_four);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_five);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_six);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_seven);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_eight);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_nine);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_ten);
		
		i++;
		allDrumloops.put(i, R.xml.shuffle_pattern_eleven);
		
		i++;
		allDrumloops.put(i, R.xml.ska_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.ska_pattern_two);
		
		i++;
		allDrumloops.put(i, R.xml.slow_blues_drum_pattern);
		
		i++;
		allDrumloops.put(i, R.xml.slow_reggae);
		
		i++;
		allDrumloops.put(i, R.xml.slow_reggae_triplets);
		
		i++;
		allDrumloops.put(i, R.xml.slow_waltz_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.slow_waltz_pattern_two);
		
		i++;
		allDrumloops.put(i, R.xml.snare_skip_beat);
		
		i++;
		allDrumloops.put(i, R.xml.soca_soul_calypso);
		
		i++;
		allDrumloops.put(i, R.xml.spanish_bolero);
		
		i++;
		allDrumloops.put(i, R.xml.stereophonics_dakota);
		
		i++;
		allDrumloops.put(i, R.xml.the_stone_roses_fools_gold);
		
		i++;
		allDrumloops.put(i, R.xml.swing_slow_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.swing_medium_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.swing_fast_pattern_one);
		
		i++;
		allDrumloops.put(i, R.xml.tango);
		
		i++;
		allDrumloops.put(i, R.xml.the_charlatans_the_only_one_i_know);
		
		i++;
		allDrumloops.put(i, R.xml.the_beatles_day_tripper);
		
		i++;
		allDrumloops.put(i, R.xml.the_corrs_runaway);
		
		i++;
		allDrumloops.put(i, R.xml.the_eagles_hotel_california);

		i++;
		allDrumloops.put(i, R.xml.the_knack_my_sharona);
		
		i++;
		allDrumloops.put(i, R.xml.the_jam_town_called_malice);
		
		i++;
		allDrumloops.put(i, R.xml.the_police_message_in_a_bottle);
		
		i++;
		allDrumloops.put(i, R.xml.the_ramones_blitzkrieg_bop);
		
		i++;
		allDrumloops.put(i, R.xml.the_sex_pistols_anarchy_in_the_uk);
		
		i++;
		allDrumloops.put(i, R.xml.the_smiths_what_difference_does_it_make);
		
		i++;
		allDrumloops.put(i, R.xml.the_stone_roses_fools_gold);
		
		i++;
		allDrumloops.put(i, R.xml.the_stone_roses_i_am_the_resurrection);
		
		i++;
		allDrumloops.put(i, R.xml.twist);
		
		i++;
		allDrumloops.put(i, R.xml.surfaris_wipeout);
		
		i++;
		allDrumloops.put(i, R.xml.the_white_stripes_seven_nation_army);
		
		i++;
		allDrumloops.put(i, R.xml.t_rex_i_love_to_boogie);
		
		i++;
		allDrumloops.put(i, R.xml.u_two_sunday_bloody_sunday);
		
		i++;
		allDrumloops.put(i, R.xml.viennese_waltz);
		
		i++;
		allDrumloops.put(i, R.xml.weezer_holiday);
		
		i++;
		allDrumloops.put(i, R.xml.white_town_your_woman);
	}
	
	/**
	 * Rebuilds the full title array and scans it for an exact, case-sensitive match, so the cost
	 * is one parse per catalogue entry. With titles A, B, C, asking for "B" gives 1. A null name,
	 * an unknown name, or the first title all give 0, so the result cannot tell a miss from the
	 * first entry. If titles repeat, the first match wins.
	 */
	public int getPositionWithinAllLoops(String drumloopName) {
		int positionWithinAllLoops = 0;
		if (drumloopName != null) {
			String[] drumloopNamesArray = populateDrumloopNames();
		
			for (int i = 0; i < drumloopNamesArray.length; i++) {
				if (drumloopName.equals(drumloopNamesArray[i])) {
					positionWithinAllLoops = i;
					break;
				}
			}
		}
		return positionWithinAllLoops;
	}
	
	/**
	 * Reads each resource's title in key order, so the array lines up index for index with the
	 * style and time arrays built the same way.
	 */
	public String[] populateDrumloopNames() {
		String[] drumloopNamesArray = new String[allDrumloops.size()];
		for (int i = 0; i < allDrumloops.size(); i++) {
			// Converts the 0-based array index to the 1-based map key: index 0 reads key 1, the
			// first registered loop.
			Integer rId = allDrumloops.get(i+1);

			String title = readXmlTitle(rId);
			drumloopNamesArray[i] = title;
		}

		return drumloopNamesArray;
	}
	
	/**
	 * Same walk as populateDrumloopNames but reads the style attribute, so style[i] describes the
	 * loop whose title is name[i].
	 */
	public String[] populateDrumloopStyles() {
		String[] drumloopStylesArray = new String[allDrumloops.size()];
		for (int i = 0; i < allDrumloops.size(); i++) {
			Integer rId = allDrumloops.get(i+1);

			String style = readXmlStyle(rId);
			drumloopStylesArray[i] = style;
		}

		return drumloopStylesArray;
	}
	
	/**
	 * Same key order as the name and style arrays, reading the time attribute of each resource.
	 */
	public String[] populateDrumloopTimes() {
		String[] drumloopTimesArray = new String[allDrumloops.size()];
		for (int i = 0; i < allDrumloops.size(); i++) {
			Integer rId = allDrumloops.get(i+1);

			String time = readXmlTime(rId);
			drumloopTimesArray[i] = time;
		}
	
		return drumloopTimesArray;
	}
	
	/*
	 * Call this method to populate the Tune Name Array to PlayActivity
	 */
	public void populateAndSetTuneNames() {
		// Parses every resource's title and passes the array to PlayActivity's static setter,
		// which holds it outside this manager.
		String[] drumloopNamesArray = populateDrumloopNames();
		PlayActivity.setDrumloopNames(drumloopNamesArray);
	}

	/**
	 * @return the allDrumloops
	 */
	public Map<Integer, Integer> getAllDrumloops() {
		// Returns the field itself rather than a copy, so any change a caller makes alters the
		// catalogue every lookup uses.
		return allDrumloops;
	}

	/**
	 * Searches by title in key order and stops at the first match. Matching resources are parsed
	 * twice, once for the title and once in full. Returns null when no title matches or when the
	 * full parse does not reach the closing drumloop tag.
	 */
	public Drumloop getDrumloop(String title) {
		Drumloop drumloop = null;
		for (int i = 0; i < allDrumloops.size(); i++) {
			Integer rId = allDrumloops.get(i+1);
			

			// Each pass opens and parses one resource only as far as its drumloop tag, so the
			// search stays cheaper than a full parse of every loop.
			String titleFromXml = readXmlTitle(rId);
			
			if (titleFromXml.equals(title)) {
				drumloop = readXml(rId);
				break;
			}
		}
		
		return drumloop;
	}
	
	/**
	 * Scans events until the first drumloop start tag and returns its title attribute. The result
	 * is an empty string if no such tag appears or parsing throws, and null if the tag lacks the
	 * attribute, because getAttributeValue returns null then.
	 */
	public String readXmlTitle(int xmlRid) {
		String title = "";
		String tag = null;

		XmlResourceParser xrp = mContext.getResources().getXml(xmlRid);

		try {
			// Moves off the initial START_DOCUMENT event so the loop starts on real content.
			xrp.next();
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					tag = xrp.getName();
					if ("drumloop".equals(tag)) {
						title = xrp.getAttributeValue(null, "title");
						Log.v("DrumloopManager", "Read title:" + title);
						// Returning from inside the try still runs the finally block, so the
						// parser is closed on this path too.
						return title;
					}

				} else if (xrp.getEventType() == XmlPullParser.END_TAG) {

				} else if (xrp.getEventType() == XmlPullParser.TEXT) {

				}

				xrp.next();
			}
		} catch (Exception e) {} catch (Throwable t) {} finally { xrp.close(); }

		// Reached only when no drumloop tag was found or an error was swallowed, so the initial
		// empty string comes back.
		return title;
	}
	
	/**
	 * 
	 * @param xmlRid
	 * @return the "time" attribute of the drumloop tag
	 */
	public String readXmlTime(int xmlRid) {
		// Empty string when no drumloop tag is reached or parsing fails; null if the tag has no
		// time attribute.
		String time = "";
		String tag = null;

		XmlResourceParser xrp = mContext.getResources().getXml(xmlRid);

		try {
			xrp.next();
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					tag = xrp.getName();
					if ("drumloop".equals(tag)) {
						time = xrp.getAttributeValue(null, "time");
						return time;
					}

				} else if (xrp.getEventType() == XmlPullParser.END_TAG) {

				} else if (xrp.getEventType() == XmlPullParser.TEXT) {

				}

				xrp.next();
			}
		} catch (Exception e) {} catch (Throwable t) {} finally { xrp.close(); }

		return time;
	}
	
	/**
	 * 
	 * @param xmlRid
	 * @return the "style" attribute of the drumloop tag
	 */
	public String readXmlStyle(int xmlRid) {
		// Follows the same scan as readXmlTitle: an empty string if the tag is never reached, null
		// if the style attribute is missing.
		String style = "";
		String tag = null;

		XmlResourceParser xrp = mContext.getResources().getXml(xmlRid);

		try {
			xrp.next();
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					tag = xrp.getName();
					if ("drumloop".equals(tag)) {
						style = xrp.getAttributeValue(null, "style");
						return style;
					}

				} else if (xrp.getEventType() == XmlPullParser.END_TAG) {

				} else if (xrp.getEventType() == XmlPullParser.TEXT) {

				}

				xrp.next();
			}
		} catch (Exception e) {} catch (Throwable t) {} finally { xrp.close(); }

		return style;
	}
	
	/**
	 * Builds a Drumloop from the whole document. The drumloop tag's attributes fill the header
	 * fields. Each tick's drum texts become a list stored under its count in whichever loop
	 * section encloses it. Flags track which section and drum element are open, because pull
	 * parsing gives events one at a time with no nesting context.
	 */
	public Drumloop readXml(int xmlRid) {
		Drumloop drumloop = null;
		String title = null;
		String style = null;
		String recommendedKit = null;
		int recommendedBPM = 0;
		String time = null;
		int ticksInLoop = 0;
		int ticksInBeat = 0;
		TreeMap<Integer, List<String>> mainLoop = new TreeMap<Integer, List<String>>();
		TreeMap<Integer, List<String>> roll1Loop = new TreeMap<Integer, List<String>>();
		TreeMap<Integer, List<String>> roll2Loop = new TreeMap<Integer, List<String>>();
		boolean isMainLoopOpen = false;
		boolean isRoll1LoopOpen = false;
		boolean isRoll2LoopOpen = false;
		boolean isDrumOpen = false;
		String tag = null;
		
		// Temporary variables to help in adding to the arrays
		List<String> currentDrumList = new ArrayList<String>();
		// Holds the count of the tick being read; it is set at the tick's start tag and used as
		// the map key at its end tag.
		int currentTickCount = 0;
		
		XmlResourceParser xrp = mContext.getResources().getXml(xmlRid);
		
		try {
			// Skips START_DOCUMENT so the loop begins on the first element.
			xrp.next();
			while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG) {
					tag = xrp.getName();
					if ("drumloop".equals(tag)) {
						title = xrp.getAttributeValue(null, "title");
						style = xrp.getAttributeValue(null, "style");
						recommendedKit = xrp.getAttributeValue(null, "recommendedKit");
						String strRecommendedBPM = xrp.getAttributeValue(null, "recommendedBPM");
						// recommendedBPM, ticksInLoop and ticksInBeat must be integer strings; a
						// missing or non-numeric value throws, the catch ends the parse, and the
						// method returns null.
						recommendedBPM = Integer.parseInt(strRecommendedBPM);
						time = xrp.getAttributeValue(null, "time");
						
						String strTicksInLoop = xrp.getAttributeValue(null, "ticksInLoop");
						ticksInLoop = Integer.parseInt(strTicksInLoop);
						
						String strTicksInBeat = xrp.getAttributeValue(null, "ticksInBeat");
						ticksInBeat = Integer.parseInt(strTicksInBeat);
						
					} else if ("mainLoop".equals(tag)) {
						isMainLoopOpen = true;
					} else if ("rollOneLoop".equals(tag)) {
						isRoll1LoopOpen = true;
					} else if ("rollTwoLoop".equals(tag)) {
						isRoll2LoopOpen = true;
					} else if ("tick".equals(tag)) {
						String strTickCount = xrp.getAttributeValue(null, "count");
						currentTickCount = Integer.parseInt(strTickCount);
						// A fresh list per tick keeps each stored entry separate; reusing one list
						// would make every tick share the same drums.
						currentDrumList = new ArrayList<String>();
						
					} else if ("drum".equals(tag)) {
						isDrumOpen = true;
					}

				} else if (xrp.getEventType() == XmlPullParser.END_TAG) {
					tag = xrp.getName();
					if ( "drumloop".equals(tag)) {
						// The object is created only at the closing drumloop tag, after all three
						// loop maps are filled. A parse that stops earlier leaves the result null.
						drumloop = new Drumloop(title, style, recommendedKit, recommendedBPM, time, 
								ticksInLoop, ticksInBeat, mainLoop, roll1Loop, roll2Loop);
					} else if ("mainLoop".equals(tag)) {
						isMainLoopOpen = false;
					} else if ("rollOneLoop".equals(tag)) {
						isRoll1LoopOpen = false;
					} else if ("rollTwoLoop".equals(tag)) {
						isRoll2LoopOpen = false;
					} else if ("tick".equals(tag)) {
						// Checked in order main, roll one, roll two, so a tick goes to the first
						// open section. A tick outside every section is dropped. Ticks with equal
						// counts in one section replace each other, last one kept. Example: tick
						// count 4 holding kick and hat inside mainLoop stores 4 mapped to the list
						// kick, hat. The TreeMap keeps ticks sorted by count.
						if (isMainLoopOpen) {
							mainLoop.put(currentTickCount, currentDrumList);
						} else if (isRoll1LoopOpen) {
							roll1Loop.put(currentTickCount, currentDrumList);
						} else if (isRoll2LoopOpen) {
							roll2Loop.put(currentTickCount, currentDrumList);
						}
						
						
					} else if ("drum".equals(tag)) {
						isDrumOpen = false;
					}
					
				} else if (xrp.getEventType() == XmlPullParser.TEXT) {
					// Only text inside a drum element is collected; text anywhere else is ignored.
					if (isDrumOpen) {
						String currentDrum = xrp.getText();
						Log.v("DrumloopManager", "TEXT:" + currentDrum);
						currentDrumList.add(currentDrum);
					}

				}

				xrp.next();
			}
		} catch (Exception e) {} finally { xrp.close(); }
		
		// Null unless the closing drumloop tag was reached before any exception.
		return drumloop;
	}

}
