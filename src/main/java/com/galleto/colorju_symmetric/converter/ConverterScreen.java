package com.galleto.colorju_symmetric.converter;

import com.galleto.colorju_symmetric.screens.SuperCommonScreen;

/**
 * Shown instead of the app to turn the SVG drawings into .crv files; it runs the conversion.
 */
public class ConverterScreen extends SuperCommonScreen {

	@Override
	public void show() {
		new Converter().convert(this);
	}
}
