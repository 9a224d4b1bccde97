/*
 * Stores the app's settings in one libGDX Preferences store, which getPref opens on first use. The
 * constructor seeds default values only on the first run, when the "initiated" flag is not yet
 * set. Each setter flushes at once, so every change is written without a separate save call.
 * getImgNaming both reads and advances a counter, so every call returns a new number.
 */
package com.galleto.colorju_symmetric.other;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.galleto.colorju_symmetric.brushes.Tools;

public class DataAccess {

    private final String nameString = "name";
    private final String finalColorString = "final_color";
    private final String bookmarkedColorString = "bookmarked_color_";
    private final String paletteString = "palette";
    private final String brushIdString = "brush_id";
    private final String patternIdString = "pattern_id";
    private final String toolIdString = "tool_id";
    private final String heartCountString = "heart_count";
    private final String helpPlayedString = "help_played";
    private final String imgNamingString = "image_naming";
    private final String isPremiumString = "is_premium";


    /**
     * Stays null until getPref first runs, so Gdx.app must already exist when a DataAccess is
     * constructed, because the constructor calls getPref.
     */
    private Preferences preferences = null;

    private Preferences getPref() {
        if (preferences == null) {
            preferences = Gdx.app.getPreferences("com.galleto.colorju_symmetric.pref");
        }
        return preferences;
    }

    public DataAccess() {

        // getBoolean returns false for an absent key, so a fresh store always takes the init
        // branch.
        boolean initiated = getPref().getBoolean("initiated");

        System.err.println("preferences initiated::" + initiated);

        if (!initiated) {
            // The flag is flushed before init runs, so init is attempted only on the first
            // construction for this store and never again.
            getPref().putBoolean("initiated", true).flush();

            init();
        }
    }

    private void init() {

        // Color.rgba8888 packs the default Color into the same RGBA8888 int format used for the
        // bookmarked colors.
        setFinalColor(Color.rgba8888(Tools.DEFAULT_COLOR));

        // default bookmarked colors, RGBA8888
        setBookmarkedColor(0, 0x0066FFFF);
        // Indices 0 to 4 are written to the keys "bookmarked_color_0" through
        // "bookmarked_color_4".
        setBookmarkedColor(1, 0xED0A3FFF);
        setBookmarkedColor(2, 0xFFDF00FF);
        setBookmarkedColor(3, 0x03BB85FF);
        setBookmarkedColor(4, 0xC32148FF);

        setPalette(0);
        setBrushId(0);
        setToolId(0);

        initImgNaming();
    }

    public String getName() {
        return getPref().getString(nameString);
    }

    public void setName(String name) {
        getPref().putString(nameString, name).flush();
    }

    public int getFinalColor() {
        // Returns 0 if the key has never been written.
        return getPref().getInteger(finalColorString);
    }

    public void setFinalColor(int color) {
        getPref().putInteger(finalColorString, color).flush();
    }

    public int getBookmarkedColor(int index) {
        // The key comes from concatenation, so index 3 reads "bookmarked_color_3". No index is
        // range-checked, and any unwritten index returns 0.
        return getPref().getInteger(bookmarkedColorString + index);
    }

    public void setBookmarkedColor(int index, int color) {
        getPref().putInteger(bookmarkedColorString + index, color).flush();
    }

    public int getPalette() {
        return getPref().getInteger(paletteString);
    }

    public void setPalette(int palette) {
        getPref().putInteger(paletteString, palette).flush();
    }

    public int getBrushId() {
        return getPref().getInteger(brushIdString);
    }

    public void setBrushId(int brushId) {
        getPref().putInteger(brushIdString, brushId).flush();
    }

    public int getPatternID() {
        return getPref().getInteger(patternIdString);
    }

    public void setPatternID(int patternId) {
        getPref().putInteger(patternIdString, patternId).flush();
    }

    public int getToolId() {
        return getPref().getInteger(toolIdString);
    }

    public void setToolId(int toolId) {
        getPref().putInteger(toolIdString, toolId).flush();
    }

    public int getHeartCount() {
        return getPref().getInteger(heartCountString);
    }

    public void addToHeartCount(int toAdd) {
        // Read-modify-write that starts from 0 when the key is missing; a negative toAdd lowers
        // the count, and int overflow wraps.
        getPref().putInteger(heartCountString, getPref().getInteger(heartCountString) + toAdd).flush();
    }

    public boolean didHelpPlayed() {
        return getPref().getBoolean(helpPlayedString);
    }

    public void onHelpPlayed() {
        getPref().putBoolean(helpPlayedString, true).flush();
    }


    public long getImgNaming() {
        // After init stores 0, the first call returns 1 and stores 1, and the next call returns 2.
        // Each call uses up a number even if the caller discards it.
        Long l = getPref().getLong(imgNamingString) + 1;

        getPref().putLong(imgNamingString, l).flush();

        return l;
    }

    private void initImgNaming() {
        getPref().putLong(imgNamingString, 0).flush();
    }

    public boolean isPremium() {
        // The explicit false default covers stores where the premium flag was never set.
        return getPref().getBoolean(isPremiumString, false);
    }

    public void setToPremium() {
        getPref().putBoolean(isPremiumString, true).flush();
    }
}
