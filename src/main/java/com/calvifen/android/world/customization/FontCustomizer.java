/*
 * Applies a typeface loaded from a font file at the top level of the app's assets to a text view,
 * matching the requested name without regard to case. The view is left unchanged if no asset
 * matches or listing fails.
 */
package com.calvifen.android.world.customization;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.IOException;

public class FontCustomizer {

	public static void setCustomFont(Context context, TextView textView, String fontName)
	{
			AssetManager assManager = context.getAssets();
			try
			{
				// Only the top level of assets is listed, so names with a folder path never match.
				String[] fontNames = assManager.list("");
				boolean isFontInApplication = false;
				
				for (int wFont=0 ; wFont < fontNames.length ; wFont++)
				{
					// The lookup ignores case, so createFromAsset is then given the asset's own
					// name.
					if (fontNames[wFont].equalsIgnoreCase(fontName))
					{
						fontName = fontNames[wFont];
						isFontInApplication = true;
						break;
					}
				}
				
				if (isFontInApplication)
				{
					// The pixel size is saved before the typeface change and set back in pixels
					// afterwards.
					float textSize = textView.getTextSize();
					
					Typeface typeface = Typeface.createFromAsset(assManager, fontName);
					textView.setTypeface(typeface);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}

	}

}
