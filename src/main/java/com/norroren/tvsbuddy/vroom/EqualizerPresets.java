/*
 * Applies one of three fixed five-band level patterns to an Equalizer attached to an audio
 * session. setupEqualizerFxAndUI must run before applyPreset, because applyPreset reads the
 * equalizer it creates. Each pattern entry is scaled by one twentieth of the device's band level
 * range.
 */
package com.norroren.tvsbuddy.vroom;

import android.media.audiofx.Equalizer;
import android.util.Log;

public class EqualizerPresets {

    /**
     * Entries are steps of the unit from getUnitDBValue, not absolute levels.
     */
    int[] preset1 = {-10,  0, 10, 10,  4};
    int[] preset2 = { 5,  4, -1, 10, 10};
    int[] preset3 = { 10, -8, 0, 10, -5};
    /* EQ部分 */
    Equalizer mEqualizer;

    public void setupEqualizerFxAndUI(int audioSessionid) {
        mEqualizer = new Equalizer(0, audioSessionid);
        mEqualizer.setEnabled(true);
    }

    /**
     * 更换音效的函数
     *
     * @param presetType
     */
    public void applyPreset(int presetType) {
        Log.d("EQTAG","Applied Preset"+Integer.toString(presetType));
        int [] defaultPreset = {0,0,0,0,0};
        short bands = mEqualizer.getNumberOfBands();
        // Any presetType other than 1, 2 or 3, including 0, selects the all-zero pattern and
        // flattens the bands.
        int[] preset = defaultPreset;
        if(presetType == 1) preset = preset1;
        else if (presetType == 2) preset = preset2;
        else if (presetType == 3) preset = preset3;

        int unitValue = getUnitDBValue(mEqualizer);
        // The presets give five bands; further bands of a device keep their level.
        for (short i = 0; i < bands && i < preset.length; i++)
        {
            mEqualizer.setBandLevel(i, (short) (preset[i]*unitValue));
        }
    }

    private int getUnitDBValue(Equalizer mEqualizer){
        final int minEQLevel = mEqualizer.getBandLevelRange()[0];// 第一个下标为最低的限度范围
        final int maxEQLevel = mEqualizer.getBandLevelRange()[1]; // 第二个下标为最高的限度范围
        // For example, a range of -1500 to 1500 gives 3000 / 20 = 150 per step, so an entry of 10
        // sets 1500, the top of that range.
        return (maxEQLevel - minEQLevel) / 20;
    }

}
