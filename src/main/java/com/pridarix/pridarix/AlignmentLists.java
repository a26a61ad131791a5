package com.pridarix.pridarix;

import android.content.Context;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

class AlignmentLists {
   /**
    * Appends on every call, so a second call duplicates every entry. The values 0, 10 and 20 are
    * the vertAlign codes.
    */
   public static void populateAlignments(Context c) {
      alignmentList.add(new Pair<>(0, c.getString(R.string.align_center)));
      alignmentList.add(new Pair<>(10, c.getString(R.string.align_top)));
      alignmentList.add(new Pair<>(20, c.getString(R.string.align_bottom)));
   }
   public static void selectAlignment(Spinner spiVertAlign, int vertAlign) {
      List<Pair<Integer, String>> alignments = getAlignments();
      for (int i = 0; i < alignments.size(); i++) {
         // There is no break, so with duplicates the last match wins. An unknown value leaves the
         // selection unchanged.
         if (alignments.get(i).first == vertAlign) spiVertAlign.setSelection(i);
      }
   }
   public static ArrayAdapter createAdapter(Context c) {
      // The adapter shares the static list, so it is empty until populateAlignments runs.
      return new PairSpinnerAdapter2(c, android.R.layout.simple_spinner_item, alignmentList);
   }
   private final static List<Pair<Integer, String>> alignmentList = new ArrayList<>();
   public static List<Pair<Integer, String>> getAlignments() {
      return alignmentList;
   }
}
