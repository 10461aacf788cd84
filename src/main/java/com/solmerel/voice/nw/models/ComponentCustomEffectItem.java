package com.solmerel.voice.nw.models;

/**
 * Komponenta custom efekta. Vrijednost komponente se cuva u procentima (0 do 100),
 * a za FMOD se preracunava u opseg od minValue do maxValue.
 *
 */
public class ComponentCustomEffectItem extends CustomEffectItem {

	float maxValue;//maksimalna dozvoljena vrijednost komponente
	float minValue;//minimalna dozvoljena vrijednost komponente
	float value;//aktuelna vrijednost komponente u % od 0 do 100 PROCENATA
	int filterPropertyIndex;//filter parametar na koji se ova komponenta odnosi

	public ComponentCustomEffectItem(String text,float maxVal,float minVal,float val,int fid) {
		super(text);
		maxValue = maxVal;
		minValue = minVal;
		// The constructor takes a real value and stores it as a percent. For example, with min 0,
		// max 2 and val 1, the stored value is 50.
		value = scaleConvert(maxValue,minValue,val,100,0);//svaka komponenta ima procentualnu vrijednost od 0 do 100, a za svaki filter imamo minimalnu i maksimalnu dozvoljenu vrijednost
		filterPropertyIndex = fid;
	}

	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * Changing a bound does not rescale the stored percent, so getValueForFmod returns a different
	 * value afterwards.
	 */
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	public float getValuePercent() {
		return value;
	}

//stvarnu vrijednost iz opsega minValue..maxValue skaluj u procente od 0 do 100
	public void setValue(float value) {
		this.value = scaleConvert(maxValue,minValue,value,100,0);
	}

	public void setValuePercent(float valuePercent){
		// The percent is stored as given, with no conversion or clamping.
		this.value = valuePercent;
	}

	private float scaleConvert(float oldMaxValue,float oldMinValue,float value,float newMaxValue,float newMinValue){
		// This maps value linearly from the old range to the new one. oldMaxValue must differ from
		// oldMinValue.
		return (value-oldMinValue)*(newMaxValue-newMinValue) / (oldMaxValue-oldMinValue)+newMinValue;
	}

	public float getValueForFmod(){
		// This converts the stored percent back to the real range. For example, 50 percent with
		// min 0 and max 2 gives 1.
		return scaleConvert(100,0,value,maxValue,minValue);
	}

	public int getFilterPropertyIndex() {
		return filterPropertyIndex;
	}
}
