/*
 * Adds a typeface, size, color and alignment to a resizable panel control and draws its text
 * either as a wrapped layout or as a single line. Property group 2 builds the format editor, whose
 * spinners, color swatch and size field report to a shared settings snapshot. The apply and undo
 * listeners are wired to that group. loadState and saveState round-trip the five format values as
 * JSON ints. updateTextPaint must follow any size or zoom change so that the paint size, font
 * metrics and sample bounds used for drawing stay in step.
 */
package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TextFormatProp extends ResizableControlView {
   TextFormatProp(Context c, AppState f) {
      super(c, f);
      updateTextPaint();
   }
   /**
    * Horizontal code: drawSingleLine centers on 0, right-aligns on 20 and keeps the left edge for
    * any other value.
    */
   int horzAlign = 0;
   /**
    * Vertical code: 0 centers, 20 aligns to the bottom, and any other value stays at the top.
    */
   int vertAlign = 0;
   /**
    * Treated as dp and converted to zoomed pixels in updateTextPaint.
    */
   protected int textSize = 20;
   /**
    * Saved under "typeface" and resolved through TypefaceRegistry on load. Until then, the
    * typeface field comes from the registry's first entry, independent of this id.
    */
   int typefaceId = 100;
   Typeface typeface = ((FontEntry) TypefaceRegistry.getEntries().get(0)).getTypeface();
   protected int textColor = Color.BLACK;
   private String text;
   /** used to store text rectangle in the shape */
   private RectF textBounds = new RectF();
   /** bounds of a sample string, used for vertical centering */
   private Rect textRect = new Rect();
   SuppApplication app5 = SuppApplication.getInstance();
   /** main single purpose text paint */
   protected final TextPaint textPaint = new TextPaint();
   /**
    * updateTextPaint fills this with descent forced non-negative. Top alignment uses ascent and
    * bottom alignment uses descent.
    */
   private Paint.FontMetrics fontMetrics;
   /** true while a long text waits for its delayed draw */
   private boolean layoutDeferred;

   /**
    * Fills each control from the current fields before markSaved, so that loaded state becomes the
    * baseline that later spinner, size or color edits are compared against. The apply listener is
    * registered under propGroupIndex, and the undo button gets a reset listener over the same
    * controls.
    */
   private View createFormatView(final Activity a, int propGroupIndex) {
      LayoutInflater inflater = a.getLayoutInflater();
      @SuppressLint("InflateParams")
      View view = inflater.inflate(R.layout.proptextformat_child, null);
      Spinner spiTypeface = (Spinner)view.findViewById(R.id.spiTypeface);
      Spinner spiHorzAlign = (Spinner)view.findViewById(R.id.spiHorzAlign);
      Spinner spiVertAlign = (Spinner)view.findViewById(R.id.spiVertAlign);
      TextView lblTextColor = (TextView)view.findViewById(R.id.txtTextColor);
      TextView lblTextColorHelp = (TextView)view.findViewById(R.id.txtTextColorHelp);
      TextView textColorView = (TextView)view.findViewById(R.id.vwTextColor);
      Button btnUndo = (Button)view.findViewById(R.id.btnUndoTFormat);
      EditText inpTextSize = (EditText)view.findViewById(R.id.inpTextSize);
      // snapshot Of the settings
      ChangeNotifier changed = new SettingsSnapshot(this,
            spiTypeface, spiHorzAlign, spiVertAlign, textColorView, inpTextSize, btnUndo);
      spiTypeface.setAdapter(TypefaceRegistry.createAdapter(a));
      TypefaceRegistry.selectTypeface(spiTypeface, typefaceId);
      spiHorzAlign.setAdapter(AlignmentOptions.createAdapter(a));
      AlignmentOptions.selectOption(spiHorzAlign, horzAlign);
      spiVertAlign.setAdapter(AlignmentLists.createAdapter(a));
      AlignmentLists.selectAlignment(spiVertAlign, vertAlign);
      textColorView.setBackgroundColor(textColor);
      inpTextSize.setText(String.format(Locale.UK, "%d", textSize));
      // Runs after every control is filled and before any change listener is attached, so the
      // initial values do not count as edits.
      changed.markSaved();
      ColorSelectListener colorSelectListener = new ColorSelectListener(
            this, textColorView, changed);
      ColorPickClickListener4 colorPickClickListener =
            new ColorPickClickListener4(this, textColorView, a, colorSelectListener);
      // The label, help text and swatch share one listener, so tapping any of them opens the same
      // picker.
      lblTextColor.setOnClickListener(colorPickClickListener);
      lblTextColorHelp.setOnClickListener(colorPickClickListener);
      textColorView.setOnClickListener(colorPickClickListener);
      ApplyTextSizeChangesListener applyTextSizeChangesListener =
            new ApplyTextSizeChangesListener(this, btnUndo, inpTextSize, a, spiTypeface, spiHorzAlign, spiVertAlign, textColorView, changed);
      registerListener(propGroupIndex, applyTextSizeChangesListener);
      TextChangeWatcher spinnerSelectListener = new TextChangeWatcher(changed);
      spiHorzAlign.setOnItemSelectedListener(spinnerSelectListener);
      spiVertAlign.setOnItemSelectedListener(spinnerSelectListener);
      spiTypeface.setOnItemSelectedListener(spinnerSelectListener);
      inpTextSize.addTextChangedListener(new TextChangeWatcher(changed));
      btnUndo.setOnClickListener(new ResetSettingsClickListener(this, textColorView, spiHorzAlign,
            spiVertAlign, spiTypeface, inpTextSize, btnUndo));
      return view;
   }
   protected void updateTextPaint() {
      // Conversion uses the current zoom, which is why onZoomChanged calls this again.
      textPaint.setTextSize(panelFragment.dpToZoomedPx(textSize));
      fontMetrics = textPaint.getFontMetrics();
      // Descent is made positive so that bottom alignment subtracts a positive distance from the
      // box bottom.
      if (fontMetrics.descent < 0) {
         fontMetrics.descent = -fontMetrics.descent;
      }
      textPaint.getTextBounds("A0I", 0, 3, textRect);
   }
   protected void drawStaticLayout(Canvas canvas) {
      clipToShape(canvas);
      // Clamped at 0 because a control smaller than its insets yields a negative box width.
      int textBoxWdith = Math.max((int) textBounds.width(), 0);
      StaticLayout staticLayout = new StaticLayout (text, textPaint,
            textBoxWdith, /* container width */
            AlignmentOptions.toAlignment(horzAlign),
            1, // spacing multiplier
            1, // spacing extra
            false
      );
      // on slow devices, text with more than two lines is drawn later
      if (GalleryImageUtils.isLowPerformance() && staticLayout.getLineCount() > 2
            && !layoutDeferred) {
         // The flag makes the delayed redraw draw the text instead of deferring again. It is
         // cleared after each full draw.
         layoutDeferred = true;
         postInvalidateDelayed(250);
         return;
      }
      layoutDeferred = false;
      int staticHeight = staticLayout.getHeight(),
         factor = 0, textBoxHeight = (int)textBounds.height();
      float ty = 0;
      // 0 = center, 10 = top, 20 = bottom
      switch (vertAlign) {
      // With a 100 px box and a 40 px layout, bottom gives ty 60, center gives (100 - 40) / 2 = 30
      // and top keeps 0. A layout taller than the box gives a negative ty and starts above the box
      // top.
      case 20:
         ty = textBoxHeight - staticHeight;
         break;
      case 0:
         factor = 2;
         ty = (textBoxHeight - staticHeight) / factor;
         break;
      }
      // The canvas is left clipped and translated when this returns.
      canvas.translate(textBounds.left, textBounds.top + ty);
      staticLayout.draw(canvas);
   }
   protected void drawSingleLine(Canvas canvas) {
      clipToShape(canvas);
      // The text is drawn on one baseline without wrapping. By default it sits at the box's
      // top-left, one ascent below the top.
      float txtWidth = textPaint.measureText(text);
      float tx = textBounds.left;
      float ty = textBounds.top - fontMetrics.ascent;
      switch (vertAlign) {
      case 0:
         // Centering uses the whole view height and the sample string's height, not textBounds:
         // with height 80 and a sample height of 14, the baseline is at 40 + 7 = 47, using integer
         // halves.
         ty = getHeight() / 2 + textRect.height() / 2;
         break;
      case 20:
         ty = textBounds.bottom - fontMetrics.descent;
         break;
      }
      switch (horzAlign) {
      case 0:
         // Horizontal centering also uses the view width: width 200 and a 50 px text start at 100
         // - 25 = 75.
         tx = getWidth() / 2 - txtWidth / 2;
         break;
      case 20:
         tx = textBounds.right - txtWidth;
         break;
      }
      canvas.drawText(text, tx, ty, textPaint);
   }
   @Override
   public int getPropGroupCount() {
      // Index 2 is the text format group handled here. Lower indexes fall through to the
      // superclass.
      return 3;
   }
   @Override
   public abstract int getPropGroupToExpand();
   @Override
   public abstract void setLastPropGroupEdited(int groupIndex);

   @Override
   public String getGroupName(int groupIndex) {
      switch (groupIndex) {
      case 2:
         return getContext().getString(R.string.textformat_group_name);
      }
      return super.getGroupName(groupIndex);
   }
   @Override
   public View createPropertyView(int groupIndex, Activity a) {
      switch (groupIndex) {
      case 2:
         return createFormatView(a, groupIndex);
      }
      return super.createPropertyView(groupIndex, a);
   }
   @Override
   public void onZoomChanged() {
      super.onZoomChanged();
      updateTextPaint();
   }
   @Override
   public void loadState(JSONObject propJson) {
      super.loadState(propJson);
      // Each key has its own try, so a missing or non-int entry keeps the current value while the
      // other keys still load.
      try {
         typefaceId = propJson.getInt("typeface");
         typeface = TypefaceRegistry.getTypeface(typefaceId);
      } catch (JSONException ignored) { }
      try {
         textSize = propJson.getInt("textsize");
      } catch (JSONException ignored) { }
      try {
         horzAlign = propJson.getInt("horzalign");
      } catch (JSONException ignored) { }
      try {
         vertAlign = propJson.getInt("vertalign");
      } catch (JSONException ignored) { }
      try {
         textColor = propJson.getInt("textcolor");
      } catch (JSONException ignored) { }
      // Typeface and color reach the paint only here, so changing those fields elsewhere has no
      // visible effect without the same calls.
      textPaint.setTypeface(typeface);
      textPaint.setColor(textColor);
      updateTextPaint();
   }
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      float tp = panelFragment.dpToZoomedPx(1);
      float inset = borderInset;
      // The text box is inset by the border on every side, plus dpToZoomedPx(1) on left and right
      // only.
      textBounds.set(inset + tp, inset, w - inset - tp, h - inset);
   }
   @Override
   public void saveState(JSONObject json, boolean createUUID) {
      // Writes the five keys that loadState reads back, after the superclass state.
      super.saveState(json, createUUID);
      try {
         json.put("typeface", typefaceId);
         json.put("textsize", textSize);
         json.put("horzalign", horzAlign);
         json.put("vertalign", vertAlign);
         json.put("textcolor", textColor);
      } catch (JSONException ignored) {
      }
   }
   @Override
   public abstract String getClassName();

   @Override
   public abstract String getRealClassName();

   @Override
   public abstract int getIcon();

   @Override
   public abstract void setDefaultValues(boolean curve);

   String getText() {
      return text;
   }
   public void setText(String txt) {
      // Only stores the string. No redraw is requested here.
      this.text = txt;
   }
}
