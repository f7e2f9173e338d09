/*
 * Binds a list of ListItem rows to five row layouts, indexed by a view type from 0 to 4.
 * getItemViewType derives the type from the texts and icon an item has. getItemView then inflates
 * or reuses a row for that type through a ViewHolder kept in the view tag, and fills the title,
 * descriptions and icon, each with the item's own or a default style. The type is used directly as
 * the index into itemLayouts, so itemLayouts, getItemViewType and getViewTypeCount must stay in
 * step.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.Drawables;
import com.elvator.common.Layouts;
import com.elvator.common.ListItem;

import java.util.List;

public final class CommonListAdapter extends ListBaseAdapter {
   /**
    * Layout per view type, in type order: 0 title, 1 title and icon, 2 title and description, 3
    * title, description and icon, 4 title and two descriptions.
    */
   protected static final int[] itemLayouts;
   protected List<? extends ListItem> items = null;
   protected LayoutInflater inflater = null;
   private Context context = null;

   public CommonListAdapter(Context context, List<? extends ListItem> items) {
      this.context = context;
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }

   /**
    * 设置指定TextView的字体大小和颜色
    * @param textView  目标TextView
    * @param fontStyle 新样式
    * @return 原有的样式
    */
   private static FontStyle applyTextStyle(TextView textView, FontStyle fontStyle) {
      // Returns null and changes nothing when either argument is null; otherwise the returned
      // style holds the size in pixels and the default color, so passing it back here restores the
      // view.
      if (textView == null || fontStyle == null) return null;
      final FontStyle curFontStyle = new FontStyle(textView.getTextSize(), textView.getTextColors().getDefaultColor());
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontStyle.size);
      textView.setTextColor(fontStyle.color);
      return curFontStyle;
   }

   @Override
   public final View getItemView(int position, View convertView, ViewGroup parent) {
      // A position at or past the item count leaves the row untouched and returns convertView as
      // given, which may be null.
      if (getCount() > position) {
         ViewHolder holder = null;
         ListItem item = this.items.get(position);
         int curType = getItemViewType(position);
         boolean newLayout = true;

         if( convertView != null ) {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is reused only when it was built for the same type; otherwise a fresh
            // row is inflated so the holder's views match the layout.
            newLayout = holder.getViewType() != curType;
         }

         if( newLayout ) {
            convertView = this.inflater.inflate(itemLayouts[curType], parent, false);
            holder = new ViewHolder(convertView);
            holder.setViewType(curType);
            convertView.setTag(holder);
         }

         Drawable background = item.getBackground(this.context);
         convertView.setBackgroundDrawable(background != null ? background : ListItem.getDefBackground(this.context));

         CharSequence text = item.getTransFormedCommonTitle();
         holder.getTitleView().setText(text.toString());

         FontStyle fontStyle = item.getTitleFont(this.context);
         fontStyle = fontStyle == null ? ListItem.getDefTitleFont(this.context) : fontStyle;
         applyTextStyle(holder.getTitleView(), fontStyle);

         // view type: 4 = two descriptions and icon, otherwise 2 = description, 1 = icon
         if (curType == 4) {
            View itemView = convertView;
            ListItem listItem = item;
            int itemHeight = listItem.getItemHeight2(this.context);
            itemView.getLayoutParams().height = itemHeight;
            // Type 4 continues as type 3, so the branches below also fill the first description (3
            // - 2 = 1) and then the icon (1 - 1 = 0).
            curType = 3;

            holder.getDescription2View().setText(listItem.getCommonDescription2().toString());
            fontStyle = listItem.getDesFont(this.context);
            fontStyle = fontStyle == null ? ListItem.getDefDesFont(this.context) : fontStyle;
            applyTextStyle(holder.getDescription2View(), fontStyle);
         }

         // Only types 2 and 3 pass; subtracting 2 leaves 0 or 1 for the icon test, e.g. type 2
         // becomes 0 and then -1, so it gets no icon.
         if (curType - 2 >= 0) {
            curType -= 2;
            holder.getDescriptionView().setText(item.getCommonDescription().toString());
            fontStyle = item.getDesFont(this.context);
            fontStyle = fontStyle == null ? ListItem.getDefDesFont(this.context) : fontStyle;
            applyTextStyle(holder.getDescriptionView(), fontStyle);
         }

         // Only types 1 and 3 reach 0 here; type 0 becomes -1 and shows the title alone.
         if (--curType >= 0) {
            ImageView imageView = holder.getIconView();
            // A multi-selected item shows the multi-selection drawable in place of its own icon.
            Drawable drawable = item.isMultiSelected() ?
                    this.context.getResources().getDrawable(Drawables.multiSelected) :
                    item.getCommonIcon(this.context);

            if (drawable == null) {
               // With no drawable object, the icon resource id is tried; an id with no resource
               // yields null.
               try {
                  drawable = this.context.getResources().getDrawable(item.getCommonIconId());
               } catch (Resources.NotFoundException ne) {
                  drawable = null;
               }
            }

            // With no drawable, the image view is cleared, so a reused row shows no earlier icon.
            imageView.setImageDrawable(drawable);

            Rect iconSize = item.getIconSize(this.context);
            if (iconSize == null) {
               iconSize = ListItem.getDefIconSize(this.context);
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = iconSize.width();
            layoutParams.height = iconSize.height();
         }
      }
      return convertView;
   }

   @Override
   public final ItemData getItemAt(int index) {
      return this.items.get(index);
   }

   @Override
   public final int getCount() {
      return this.items != null ? this.items.size() : 0;
   }

   @Override
   public final Object getItem(int position) {
      return getItemAt(position);
   }

   @Override
   public final long getItemId(int position) {
      // Returns -1 for a position past the end or a null item, else the item's own itemId.
      if (getCount() <= position) {
         return -1;
      }
      ListItem item = this.items.get(position);
      if (item != null) {
         return item.itemId;
      }
      return -1;
   }

   @Override
   public final int getItemViewType(int position) {
      int type;
      ListItem item = this.items.get(position);

      // A non-empty second description selects type 4 whatever the icon and first description are;
      // otherwise an icon adds 1 and a description adds 2, e.g. icon id other than -1 plus a
      // description gives 3.
      boolean hasTitleDesDesView = item.getCommonDescription2() != null &&
              item.getCommonDescription2().toString().length() != 0;
      if (hasTitleDesDesView) {
         type = 4;
      } else {
         boolean hasIcon = item.getCommonIcon(this.context) != null || item.getCommonIconId() != -1;
         type = hasIcon ? 1 : 0;

         boolean hasTitleDesView = item.getCommonDescription() != null &&
                 item.getCommonDescription().toString().length() != 0;
         if (hasTitleDesView) {
            type += 2;
         }
      }

      return type;
   }

   @Override
   public final int getViewTypeCount() {
      // Must equal the length of itemLayouts, since getItemViewType returns types 0 to 4.
      return 5;
   }

   static {
      itemLayouts = new int[]{
              Layouts.listItemTitle,
              Layouts.listItemTitleIcon,
              Layouts.listItemTitleDes,
              Layouts.listItemTitleDesIcon,
              Layouts.listItemTitleDesDes

      };
   };
}
