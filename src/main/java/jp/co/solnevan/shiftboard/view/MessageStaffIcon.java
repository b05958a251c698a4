/*
 * Shows up to four staff icons in one of four layouts, one for each count. setStaffIcons hides
 * every layout, shows the one for the count (capped at four) and fills each slot. An empty path
 * gives the name's first character over a placeholder. Any other path is loaded by Picasso into a
 * Target kept as the ImageView's tag. When a bitmap arrives, applyMask crops and scales it through
 * that slot's placeholder drawable.
 */
package jp.co.solnevan.shiftboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.shiftboard.R;
import jp.co.solnevan.shiftboard.database.ShiftRepositoryImpl;
import jp.co.solnevan.shiftboard.util.DialogHelper;
import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.ShopIconUtils;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

public class MessageStaffIcon extends LinearLayout{
	/**
	 * Index i holds the layout used for i + 1 icons.
	 */
	private RelativeLayout[] patternLayouts = new RelativeLayout[4];
	private static final int[] patternViewIds = {
		R.id.adapter_message_list_other_relativelayout_patern1,
		R.id.adapter_message_list_other_relativelayout_patern2,
		R.id.adapter_message_list_other_relativelayout_patern3,
		R.id.adapter_message_list_other_relativelayout_patern4
	};

	/**
	 * Overwritten by each non-http slot with its repository lookup result.
	 */
	private String localImagePath;
	/**
	 * コンストラクタ.
	 * @param context
	 */
	public MessageStaffIcon(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ.
	 * @param context
	 * @param attrs
	 */
	public MessageStaffIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MessageStaffIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates into this view and then caches the four pattern layouts, which setStaffIcons
		// toggles on every call.
		LayoutInflater inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.message_staff_icon, this, true);
		for (int i = 0; i < patternViewIds.length; i++) {
	      patternLayouts[i] = (RelativeLayout) findViewById(patternViewIds[i]);
	    }
	}

	/**
	 * Returns the image views of the layout for exactly length icons, in slot order; any other
	 * length gives an empty list.
	 */
	private List<ImageView> findIconViews (int length) {
		List<ImageView> imageViews = new ArrayList<ImageView>();
		if (length == 1) {
			ImageView otherMessageIcon1 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview1);
			imageViews.add(otherMessageIcon1);
		} else if (length == 2) {
			ImageView otherMessageIcon21 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview2_1);
			imageViews.add(otherMessageIcon21);
			ImageView otherMessageIcon22 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview2_2);
			imageViews.add(otherMessageIcon22);
		} else if (length == 3) {
			ImageView otherMessageIcon31 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview3_1);
			imageViews.add(otherMessageIcon31);
			ImageView otherMessageIcon32 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview3_2);
			imageViews.add(otherMessageIcon32);
			ImageView otherMessageIcon33 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview3_3);
			imageViews.add(otherMessageIcon33);
		} else if (length == 4) {
			ImageView otherMessageIcon41 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview4_1);
			imageViews.add(otherMessageIcon41);
			ImageView otherMessageIcon42 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview4_2);
			imageViews.add(otherMessageIcon42);
			ImageView otherMessageIcon43 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview4_3);
			imageViews.add(otherMessageIcon43);
			ImageView otherMessageIcon44 = (ImageView)findViewById(R.id.adapter_message_list_other_staff_icon_imageview4_4);
			imageViews.add(otherMessageIcon44);
		}

		return imageViews;
	}

	/**
	 * For three icons the first slot reuses the two-icon half shape and the others use quarter
	 * shapes, matching applyMask's 30x60 size for 3_1 and 30x30 for 3_2 and 3_3.
	 */
	private List<Integer> getPlaceholderIds (int length) {
		List<Integer> placeholderId = new ArrayList<Integer>();
		if (length == 1) {
			placeholderId.add(R.drawable.staff_triming_image1);
		} else if (length == 2) {
			placeholderId.add(R.drawable.staff_triming_image2_1);
			placeholderId.add(R.drawable.staff_triming_image2_2);
		} else if (length == 3) {
			placeholderId.add(R.drawable.staff_triming_image2_1);
			placeholderId.add(R.drawable.staff_triming_image4_2);
			placeholderId.add(R.drawable.staff_triming_image4_4);
		} else if (length == 4) {
			placeholderId.add(R.drawable.staff_triming_image4_1);
			placeholderId.add(R.drawable.staff_triming_image4_2);
			placeholderId.add(R.drawable.staff_triming_image4_3);
			placeholderId.add(R.drawable.staff_triming_image4_4);
		}

		return placeholderId;

	}

	/**
	 * Returns the name views in slot order on the same terms as findIconViews.
	 */
	private List<TextView> findNameViews (int length) {
		List<TextView> nameViews = new ArrayList<TextView>();
		if (length == 1) {
			TextView nameView1 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview1);
			nameViews.add(nameView1);
		} else if (length == 2) {
			TextView nameView21 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview2_1);
			nameViews.add(nameView21);
			TextView nameView22 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview2_2);
			nameViews.add(nameView22);
		} else if (length == 3) {
			TextView nameView31 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview3_1);
			nameViews.add(nameView31);
			TextView nameView32 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview3_2);
			nameViews.add(nameView32);
			TextView nameView33 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview3_3);
			nameViews.add(nameView33);
		} else 	if (length == 4) {
			TextView nameView41 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview4_1);
			nameViews.add(nameView41);
			TextView nameView42 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview4_2);
			nameViews.add(nameView42);
			TextView nameView43 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview4_3);
			nameViews.add(nameView43);
			TextView nameView44 = (TextView)findViewById(R.id.adapter_message_list_other_staff_name_textview4_4);
			nameViews.add(nameView44);
		}
		return nameViews;
	}

	/**
	 * Expects length of at least 1, since 0 indexes patternLayouts at -1, and arrays holding at
	 * least min(length, 4) items; counts above four show only the first four.
	 */
	public synchronized void setStaffIcons(final Context context, String[] imagepaths, String[] names, final int length) {
		// リセット
		for (RelativeLayout layout : patternLayouts) {
			layout.setVisibility(View.GONE);
		}
		final int slength = length > 4 ? 4 : length;
		// 対応する項目数のみ表示
		patternLayouts[slength -1].setVisibility(View.VISIBLE);

		List<ImageView> imageViews = findIconViews(slength);
		List<TextView> nameViews = findNameViews(slength);
		List<Integer> placeholderId = getPlaceholderIds(slength);

		for (int index = 0; index < slength; index++) {

			// 画像データが空ではないなら画像を設定、空のときは苗字のイニシャルを設定
			if (!"".equals(imagepaths[index])) {
			    // Picasso keeps only a weak reference to a Target, so keeping it in the view's tag
			    // holds it until the load ends.
			    final ImageView imageView = imageViews.get(index);
		      // The slot's placeholder is decoded as the mask applyMask will use.
		      final Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), placeholderId.get(index));
		      final int position = index;
		      final int count = slength;
		      imageView.setTag(new Target() {
            @Override
            public void onBitmapFailed (Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad (Drawable placeHolderDraweble) {
            }

            @Override
            public void onBitmapLoaded (Bitmap bitmap, Picasso.LoadedFrom from) {
                // The key is count and slot, e.g. the third slot of three gives "3_3".
                imageView.setImageBitmap(applyMask(bitmap, placeholder, count + "_" + (position + 1)));
            }
          });

			    // A path without "http" is used as a repository key: the placeholder shows at
			    // once, the initial stays hidden, and the image comes from ShopIconUtils, resolved
			    // from the stored value if there is one and from the path itself if not.
			    if (!imagepaths[index].contains("http")) {
	          String line = names[index].substring(0, 1);
	          nameViews.get(index).setText(line);
	          // 対象アイコンの表示非表示フラグ設定
	          imageViews.get(index).setImageResource(placeholderId.get(index));
	          nameViews.get(index).setVisibility(View.INVISIBLE);

	          localImagePath = ShiftRepositoryImpl.getInstance().getValue(imagepaths[index], null);
	          if (localImagePath == null) {
	            Picasso.get()
	              .load(ShopIconUtils.getSquareStoreIconRes(getContext(), imagepaths[index]))
	              .into((Target) imageView.getTag());
	          } else {
	            Picasso.get()
	              .load(ShopIconUtils.getMessageColorRes(getContext(), localImagePath))
	              .into((Target) imageView.getTag());
	          }

			    } else {

			        // An http path gets two query parameters: a decoded stored preference value
			        // and the encoded user id.
			        String at = DialogHelper.decodeStoredValue(PreferenceHelper.getStringPreference(getContext(), "SFT_ACCESS_TOKEN"));
              final String iconPath = imagepaths[index] + "&at=" + at + "&uid=" + AppUtils.getEncodedUserId(getContext());
              Picasso.get()
                .load(iconPath)
                .into((Target) imageView.getTag());

						    nameViews.get(index).setVisibility(View.GONE);
						    imageViews.get(index).setVisibility(View.VISIBLE);
			    }
			} else {
					// 苗字のイニシャルを設定します
					String line = names[index].substring(0, 1);
					// An empty path shows only the name's first character over the placeholder.
					nameViews.get(index).setText(line);
					imageViews.get(index).setImageResource(placeholderId.get(index));
					// 対象アイコン表示
					nameViews.get(index).setVisibility(View.VISIBLE);
				}
			}
		}

	  /**
	   * Picks a multiplier w from the source size (width at least 180 gives 3; height at least 120
	   * with width under 180 gives 2; else 1). The output is scaleX by scaleY, e.g. "2_1" at w = 2
	   * gives 60x120 with the source drawn 30px to the left. A key outside the ten cases leaves
	   * the sizes at 0, which createScaledBitmap rejects.
	   */
	  Bitmap applyMask(final Bitmap source, Bitmap mask, final String pos) {
	    int w = 1;
	    if (source.getWidth() >= 180) {
	      w = 3;
	    } else if (source.getHeight() >= 120 && source.getWidth() < 180) {
	      w = 2;
	    }

	    int maskX = 0;
	    int maskY = 0;
	    int scaleX = 0;
	    int scaleY = 0;

	    switch (pos) {
	      case "1_1":
	        maskX = 0;
	        maskY = 0;
	        scaleX = 60 * w;
	        scaleY = 60 * w;
	        break;
	      case "2_1":
	        maskX = -15 * w;
	        maskY = 0;
	        scaleX = 30 * w;
	        scaleY = 60 * w;
	        break;
	      case "2_2":
	        maskX = -15 * w;
	        maskY = 0;
	        scaleX = 30 * w;
	        scaleY = 60 * w;
	        break;
	      case "3_1":
	        maskX = -15 * w;
	        maskY = 0;
	        scaleX = 30 * w;
	        scaleY = 60 * w;
	        break;
	      case "3_2":
	        maskX = -15 * w;
	        maskY = -15 * w;
	        scaleX = 30 * w;
	        scaleY = 30 * w;
	        break;
	      case "3_3":
	        maskX = -15 * w;
	        maskY = -15 * w;
	        scaleX = 30 * w;
	        scaleY = 30 * w;
	        break;
	      case "4_1":
	        maskX = -15 * w;
	        maskY = -15 * w;
	        scaleX = 30 * w;
	        scaleY = 30 * w;
	        break;
	      case "4_2":
	        maskX = -15 * w;
	        maskY = -15 * w;
	        scaleX = 30 * w;
	        scaleY = 30 * w;
	        break;
	      case "4_3":
	        maskX = -15 * w;
	        maskY = -15 * w;
	        scaleX = 30 * w;
	        scaleY = 30 * w;
	        break;
	      case "4_4":
	        maskX = -15 * w;
	        maskY = -15 * w;
	        scaleX = 30 * w;
	        scaleY = 30 * w;
	        break;
	    }

	    // Copies the source as a mutable bitmap, using ARGB_8888 when the source reports no
	    // config.
	    Bitmap mutableBitmap;
	    Bitmap.Config conf = source.getConfig();
      if (conf == null) {
        mutableBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
      } else {
        mutableBitmap = source.copy(conf, true);
      }

	    mask = Bitmap.createScaledBitmap(mask, scaleX, scaleY, false);
	    final Bitmap resultBitmap = Bitmap.createBitmap(scaleX, scaleY, Bitmap.Config.ARGB_8888);
	    final Canvas mCanvas = new Canvas(resultBitmap);
	    final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // DST_IN keeps the drawn source only where the mask has alpha, scaled by that alpha,
	    // giving the slot's shape.
	    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	    // ２つのビットマップを描画
	    mCanvas.drawBitmap(mutableBitmap, maskX, maskY, null);
	    mCanvas.drawBitmap(mask, 0, 0, mPaint);
	    // リリース
	    mPaint.setXfermode(null);
	    // 新しいビットマップを返す
	    mutableBitmap.recycle();
	    // The caller owns the new bitmap, and the source is left as it was.
	    return resultBitmap;
	  }

}
