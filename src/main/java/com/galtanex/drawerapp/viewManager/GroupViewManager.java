/*
 * Builds the views that show tag elements (apps, contacts, actions, shortcuts and widgets) in the
 * drawer. getGroupViewForTag makes one tile for a group: a single full-size icon with a click
 * handler, or two or three smaller icons laid out as a stack with no handler. getGroupContentView
 * makes one clickable entry for a single element inside a folder. Both methods read the Context
 * and span width that getInstance stores in static fields, so getInstance has to run before the
 * singleton is first built. When an element's backing data can't be loaded, some branches delete
 * its tag element row from the database.
 */
package com.galtanex.drawerapp.viewManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtanex.drawerapp.DrawerApplication;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.adapter.DropZoneAdapter;
import com.galtanex.drawerapp.adapter.FolderContentAdapter;
import com.galtanex.drawerapp.controller.LaunchController;
import com.galtanex.drawerapp.entity.ActionEntity;
import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.ContactEntity;
import com.galtanex.drawerapp.entity.TagElementEntity;
import com.galtanex.drawerapp.entity.TypeEnum;
import com.galtanex.drawerapp.utility.ActionUtil;
import com.galtanex.drawerapp.utility.ContactUtil;
import com.galtanex.drawerapp.utility.DBUtil;
import com.galtanex.drawerapp.utility.ShortcutUtil;
import com.galtanex.drawerapp.utility.SystemInformationUtil;
import com.galtanex.drawerapp.utility.Utils;
import com.galtanex.drawerapp.utility.WidgetUtil;
import com.galtanex.drawerapp.view.SingleTagElement;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupViewManager {
	/**
	 * Static and overwritten on every getInstance call, so click listeners created later launch
	 * through the most recently passed context.
	 */
	static Context mContext;
	/**
	 * Created once from whichever context was current when the singleton was first built; later
	 * getInstance calls do not replace it.
	 */
	private final LayoutInflater mLayoutInflater;
	/**
	 * Width in pixels of the cell a group tile fills; every size and margin below is a fraction of
	 * it.
	 */
	private static int mSpanWidth;

	private static GroupViewManager mTagElementViewManager = null;

	/**
	 * Returns the shared instance, refreshing the static context and span width first so the next
	 * views built use the new values.
	 */
	public static GroupViewManager getInstance(Context context, int spanWidth) {
		mContext = context;
		mSpanWidth = spanWidth;
		if (mTagElementViewManager == null) {
			mTagElementViewManager = new GroupViewManager();
		}
		return mTagElementViewManager;
	}

	/**
	 * Reads the static mContext, so constructing directly without a prior getInstance call leaves
	 * the inflater built from whatever context is stored, or none.
	 */
	public GroupViewManager() {
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Chooses a layout from the number of elements: exactly one gives a centred, clickable icon
	 * bound to its entity; exactly two and any other count give a layered preview of the first two
	 * or three icons with an empty label and no click handler. Returns null if a widget element
	 * can't be resolved.
	 */
	public SingleTagElement getGroupViewForTag(List<TagElementEntity> tagElements,
			DropZoneAdapter adapter) {
		List<View> children = new ArrayList<View>();
		List<RelativeLayout.LayoutParams> params = new ArrayList<RelativeLayout.LayoutParams>();
		SingleTagElement tagElement = null;
		if (tagElements.size() == 1) {
			TagElementEntity tagElementEntity = tagElements.get(0);
			final View view = mLayoutInflater.inflate(R.layout.icon_layout,
					null);
			children.add(view);
			// A single icon takes 92% of the span, for example 184 by 184 pixels when the span is
			// 200, centred in the parent.
			params.add(new RelativeLayout.LayoutParams(
					(int) (mSpanWidth * 0.92f), (int) (mSpanWidth * 0.92f)));
			params.get(0).addRule(RelativeLayout.CENTER_IN_PARENT);
			final ImageView imageView = ((ImageView) view
					.findViewById(R.id.icon));
			// The icon itself does not take clicks, so taps reach the listener set on the
			// SingleTagElement instead.
			imageView.setClickable(false);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
			final TextView footerTextView = (TextView) view
					.findViewById(R.id.default_action);
			if (Utils.isAppEntity(tagElementEntity)) {
				final AppEntity app = DBUtil.getApp((tagElementEntity)
						.getDataId());
				// A stored image URI for the app takes precedence; the drawable lookup is only the
				// fallback when none exists.
				if (Utils.getAppImageURI(app, mContext) == null) {
					imageView.setImageDrawable(Utils.getAppImageDrawable(app,
							mContext));
				} else {
					imageView.setImageURI(Utils.getAppImageURI(app, mContext));
				}
				tagElement = new SingleTagElement(app.getName(), children,
						params, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The overlay is removed before launching, so the launched app is
								// not covered by it.
								LaunchController.removeMainOverlay();
								LaunchController.launchApp(mContext, app);
							}
						});
				tagElement.setEntity(app);
			} else if (Utils.isContactEntity(tagElementEntity)) {
				final ContactEntity contact = ContactUtil.getInstance(mContext).getContact(
						(tagElementEntity).getDataId());
				// The footer starts hidden and each recognised action below makes it visible
				// again; it uses the MATERIAL_ICONS typeface unless the whatsapp branch switches
				// it.
				footerTextView.setVisibility(View.GONE);
				footerTextView.setTypeface(DrawerApplication.MATERIAL_ICONS);
				try {
					// If the contact lookup returned nothing, this throws a NullPointerException;
					// the tag element row is then deleted, but building the tile continues.
					Utils.setContextContactImage(contact, imageView, mContext);
				} catch (NullPointerException e) {
					e.printStackTrace();
					DBUtil.deleteTagElement((tagElementEntity).getId());
				}
				// The default action is a JSON object with an "action" key picking the branch and
				// an "action_item" value handed to the launch call. If either key is missing, the
				// switch never runs and the catch below makes a tile with no action.
				try {
					JSONObject defaultActionJson = new JSONObject(
							tagElementEntity.getDefaultAction());
					final String actionItem = defaultActionJson
							.getString("action_item");
					// Each recognised action shows its own footer text, gives the tile a label and
					// a listener that calls the matching LaunchController method with actionItem,
					// and tints the footer background with its colour.
					switch (defaultActionJson.getString("action")) {
					case "action_dial":
						footerTextView.setVisibility(View.VISIBLE);
						footerTextView.setText(R.string.mi_dial);
						tagElement = new SingleTagElement(
								contact.getName(),
								mContext.getString(R.string.mi_dial), children,
								params, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										LaunchController.removeMainOverlay();
										LaunchController.dialContact(mContext,
												contact, actionItem);
									}
								});
						// SRC_IN keeps the background drawable's shape and replaces its colour
						// with the dial colour.
						footerTextView
								.getBackground()
								.setColorFilter(
										mContext.getResources()
												.getColor(
														R.color.dial_item_background),
										PorterDuff.Mode.SRC_IN);
						break;
					case "action_text":
						footerTextView.setVisibility(View.VISIBLE);
						footerTextView.setText(R.string.mi_text);
						tagElement = new SingleTagElement(
								contact.getName(),
								mContext.getString(R.string.mi_text), children,
								params, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										LaunchController.removeMainOverlay();
										LaunchController.textContact(mContext,
												contact, actionItem);
									}
								});
						footerTextView
								.getBackground()
								.setColorFilter(
										mContext.getResources()
												.getColor(
														R.color.sms_item_background),
										PorterDuff.Mode.SRC_IN);
						break;
					case "action_whatsapp":
						footerTextView.setVisibility(View.VISIBLE);
						footerTextView.setTypeface(DrawerApplication.FONT_AWESOME);
						footerTextView.setText(R.string.fa_whatsapp);
						tagElement = new SingleTagElement(
								contact.getName(),
								mContext.getString(R.string.fa_whatsapp),
								children, params, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										LaunchController.removeMainOverlay();
										LaunchController.whatsappContact(
												mContext, contact, actionItem);
									}
								});
						footerTextView
								.getBackground()
								.setColorFilter(
										mContext.getResources()
												.getColor(
														R.color.whatsapp_item_background),
										PorterDuff.Mode.SRC_IN);
						break;
					case "action_email":
						footerTextView.setVisibility(View.VISIBLE);
						footerTextView.setText(R.string.mi_email);
						tagElement = new SingleTagElement(
								contact.getName(),
								mContext.getString(R.string.mi_email), children,
								params, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										LaunchController.removeMainOverlay();
										LaunchController.emailContact(mContext,
												contact, actionItem);
									}
								});
						footerTextView
								.getBackground()
								.setColorFilter(
										mContext.getResources()
												.getColor(
														R.color.email_item_background),
										PorterDuff.Mode.SRC_IN);
						break;
					// An unrecognised action string produces a tile without a footer or a click
					// listener.
					default:
						footerTextView.setVisibility(View.GONE);
						tagElement = new SingleTagElement(contact.getName(),
								children, params, null);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A default action without both keys gives the tile of an unknown action.
					tagElement = new SingleTagElement(contact.getName(),
							children, params, null);
				}
				// Every path through the contact branch has built tagElement by this point,
				// whether from the switch or the catch.
				tagElement.setEntity(contact);
			} else if (Utils.isActionEntity(tagElementEntity)) {
				// Actions are looked up by the stored default-action string rather than by a data
				// id.
				final ActionEntity actionEntity = ActionUtil.getInstance(
						mContext).getActionEntity(
						tagElementEntity.getDefaultAction());
				imageView.setImageDrawable(actionEntity.getIcon());
				tagElement = new SingleTagElement(actionEntity.getName(),
						children, params, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ActionUtil.getInstance(mContext).startAction(
										actionEntity.getAction());
								// Refreshes the drop zone after the action runs, so tiles whose
								// state the action changes get redrawn.
								adapter.notifyDataSetChanged();
							}
						});
				tagElement.setEntity(actionEntity);
			} else if (Utils.isShortcutEntity(tagElementEntity)) {
				// A shortcut's action is an intent URI string, which the click handler parses back
				// into an Intent.
				final ActionEntity shortcutEntity = ShortcutUtil.getInstance(
						mContext).getShortcutEntity(
						tagElementEntity.getDefaultAction());
				imageView.setImageDrawable(shortcutEntity.getIcon());
				tagElement = new SingleTagElement(shortcutEntity.getName(),
						children, params, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									LaunchController.removeMainOverlay();
									Intent intent = Intent.parseUri(
											shortcutEntity.getAction(), 0);
									// FLAG_ACTIVITY_NEW_TASK is required by Android when
									// startActivity is called from a context that is not an
									// Activity.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mContext.startActivity(intent);
								} catch (URISyntaxException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									Toast.makeText(
											mContext,
											"This app does not allow to launch itself outside default launcher",
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
						});
				tagElement.setEntity(shortcutEntity);

			} else if (Utils.isWidgetEntity(tagElementEntity)) {
				final ActionEntity widgetEntity = WidgetUtil.getInstance(
						mContext).getWidgetEntity(
						tagElementEntity.getDefaultAction());
				// When the widget no longer resolves, its tag element row is deleted and
				// tagElement stays null, so the method returns null.
				if (widgetEntity != null) {
					imageView.setImageDrawable(widgetEntity.getIcon());
					tagElement = new SingleTagElement(widgetEntity.getName(),
							children, params, null);
					tagElement.setEntity(widgetEntity);
					System.out.println(widgetEntity.toString()
							+ "This group ");
				} else {
					DBUtil.deleteTagElement((tagElementEntity).getId());
				}
			}
		} else if (tagElements.size() == 2) {

			// Each of the two elements gets its own inflated icon view; the image source depends
			// on the entity type, in the same order of checks as the single-element case.
			for (int i = 0; i < 2; i++) {
				final View view = mLayoutInflater.inflate(R.layout.icon_layout,
						null);
				ImageView imageView = ((ImageView) view
						.findViewById(R.id.icon));
				if (Utils.isAppEntity(tagElements.get(i))) {

					AppEntity app = DBUtil
							.getApp((tagElements
									.get(i)).getDataId());
					if (Utils.getAppImageURI(app, mContext) == null) {
						imageView.setImageDrawable(Utils.getAppImageDrawable(
								app, mContext));
					} else {
						imageView.setImageURI(Utils.getAppImageURI(app,
								mContext));
					}
				} else {
					if (Utils.isContactEntity(tagElements.get(i))) {
						ContactEntity contact = ContactUtil.getInstance(mContext).getContact(
								(tagElements.get(i)).getDataId());
						try {
							Utils.setContextContactImage(contact, imageView,
									mContext);
						} catch (NullPointerException e) {
							e.printStackTrace();
							DBUtil.deleteTagElement((tagElements.get(i))
									.getId());
						}
					} else if (Utils.isActionEntity(tagElements.get(i))) {
						imageView.setImageDrawable(ActionUtil.getInstance(
								mContext).getActionEntity(
								tagElements.get(i).getDefaultAction())
								.getIcon());
					} else if (Utils.isShortcutEntity(tagElements.get(i))) {
						imageView.setImageDrawable(ShortcutUtil.getInstance(
								mContext)
								.getShortcutEntity(
										tagElements.get(i).getDefaultAction())
								.getIcon());
					} else if (Utils.isWidgetEntity(tagElements.get(i))) {
						ActionEntity widgetEntity = WidgetUtil.getInstance(
								mContext).getWidgetEntity(
								tagElements.get(i).getDefaultAction());
						if (widgetEntity != null) {
							imageView.setImageDrawable(widgetEntity.getIcon());
						} else {
							// Removes the element from the caller's list as well as the database,
							// then abandons the whole group by returning null.
							TagElementEntity removed = tagElements.remove(i);
							DBUtil.deleteTagElement(removed.getId());
							return null;
						}
					}
				}
				// The first icon sits bottom-left at 44% of the span and the second top-right at
				// 42%, which makes them overlap diagonally. With a span of 200 that gives 88 and
				// 84 pixel squares, a 5 pixel left margin (5.6 truncated) and a 12 pixel bottom or
				// top margin.
				if (i == 0) {
					params.add(new RelativeLayout.LayoutParams(
							(int) (mSpanWidth * 0.44f), (int) (mSpanWidth * 0.44f)));
					params.get(i).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.get(i).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.get(i).leftMargin = (int) (mSpanWidth * .028f);
					params.get(i).bottomMargin = (int) (mSpanWidth * .06f);
				} else {
					params.add(new RelativeLayout.LayoutParams(
							(int) (mSpanWidth * 0.42f), (int) (mSpanWidth * 0.42f)));
					params.get(i).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.get(i).addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.get(i).leftMargin = (int) (mSpanWidth * .028f);
					params.get(i).topMargin = (int) (mSpanWidth * .06f);
				}
				// The index is stored on each child view so code handling these views can tell
				// which position it holds.
				view.setTag(Integer.valueOf(i));
				children.add(view);
			}
			// A multi-element group has an empty label and no listener of its own.
			tagElement = new SingleTagElement("", children, params, null);
		} else {
			// Reached for every size other than one and two; only indices 0 to 2 are read, so only
			// the first three elements are shown.
			for (int i = 0; i < 3; i++) {
				final View view = mLayoutInflater.inflate(R.layout.icon_layout,
						null);
				ImageView imageView = ((ImageView) view
						.findViewById(R.id.icon));
				if ((tagElements.get(i))
						.getType().equals(TypeEnum.APP)) {
					AppEntity app = DBUtil
							.getApp((tagElements
									.get(i)).getDataId());
					if (Utils.getAppImageURI(app, mContext) == null) {
						imageView.setImageDrawable(Utils.getAppImageDrawable(
								app, mContext));
					} else {
						imageView.setImageURI(Utils.getAppImageURI(app,
								mContext));
					}
				} else {
					if (Utils.isContactEntity((tagElements.get(i)))) {
						System.out.println("Contact "
								+ ContactUtil.getInstance(mContext).getContact(
										(tagElements.get(i)).getDataId()));
						try {
							// The contact is looked up again here; a NullPointerException from a
							// missing contact deletes that tag element and leaves the icon unset.
							Utils.setContextContactImage(ContactUtil
									.getInstance(mContext).getContact(
											(tagElements.get(i)).getDataId()),
									imageView, mContext);
						} catch (NullPointerException e) {
							e.printStackTrace();
							DBUtil.deleteTagElement((tagElements.get(i))
									.getId());
						}
					} else if (Utils.isActionEntity(tagElements.get(i))) {
						imageView.setImageDrawable(ActionUtil.getInstance(
								mContext).getActionEntity(
								tagElements.get(i).getDefaultAction())
								.getIcon());
					} else if (Utils.isShortcutEntity(tagElements.get(i))) {
						imageView.setImageDrawable(ShortcutUtil.getInstance(
								mContext)
								.getShortcutEntity(
										tagElements.get(i).getDefaultAction())
								.getIcon());
					} else if (Utils.isWidgetEntity(tagElements.get(i))) {
						ActionEntity widgetEntity = WidgetUtil.getInstance(
								mContext).getWidgetEntity(
								tagElements.get(i).getDefaultAction());
						if (widgetEntity != null) {
							imageView.setImageDrawable(widgetEntity.getIcon());
						} else {
							// As in the two-element case, an unresolved widget is removed from the
							// caller's list and the database, and the group is abandoned with
							// null.
							TagElementEntity removed = tagElements.remove(i);
							DBUtil.deleteTagElement(removed.getId());
							return null;
						}
					}
				}
				// The first icon is centred at the bottom at 44% of the span; the other two are
				// 40% and centred with a top margin. With a span of 200 these are 88 pixels with a
				// 6 pixel bottom margin and 80 pixels with a 12 pixel top margin.
				if (i == 0) {
					params.add(new RelativeLayout.LayoutParams(
							(int) (mSpanWidth * 0.44f), (int) (mSpanWidth * 0.44f)));
					System.out
							.println((int) (mSpanWidth * 0.44f)
									+ (int) (mSpanWidth * 0.44f));
					params.get(i).addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.get(i).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.get(i).bottomMargin = (int) (mSpanWidth * 0.03f);
				} else {
					params.add(new RelativeLayout.LayoutParams(
							(int) (mSpanWidth * 0.40f), (int) (mSpanWidth * 0.40f)));
					params.get(i).topMargin = (int) (mSpanWidth * 0.06f);
					params.get(i).addRule(RelativeLayout.CENTER_HORIZONTAL);
					// Index 2 is pinned left and index 1 right, and the two are turned in opposite
					// directions about the Y axis so they fan out behind the first icon.
					if (i == 2) {
						// The Y rotation is only applied on SDK levels above KitKat; older devices
						// show the icons flat.
						if (SystemInformationUtil.SDK > Build.VERSION_CODES.KITKAT) {
							view.setRotationY(20);
						}
						params.get(i).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// Zeroing both margins keeps the left icon flush with the parent's left
						// edge.
						params.get(i).rightMargin = 0;
						params.get(i).leftMargin = 0;
					} else {
						if (SystemInformationUtil.SDK > Build.VERSION_CODES.KITKAT) {
							view.setRotationY(-20);
						}
						params.get(i).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
				}
				view.setTag(Integer.valueOf(i));
				children.add(view);
			}
			tagElement = new SingleTagElement("", children, params, null);
		}
		return tagElement;
	}

	/**
	 * Builds the entry for one element shown inside an opened folder. Unlike the group tile, the
	 * image view is created in code and handed to SingleTagElement, and for contacts the
	 * per-action colour is applied through setDefaultActionBackgroundColor rather than by tinting
	 * a footer view.
	 */
	public SingleTagElement getGroupContentView(
			final TagElementEntity tagElement, final FolderContentAdapter adapter) {
		SingleTagElement returnTagElement = null;
		System.out.println(tagElement.getType() + "Widget");
		// Declared final outside the branches so the anonymous click listeners below can capture
		// them.
		final AppEntity appEntity;
		ImageView image = new ImageView(mContext);
		image.setClickable(false);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setAdjustViewBounds(true);
		final ActionEntity actionEntity;
		final ActionEntity shortcutEntity;
		if (Utils.isAppEntity(tagElement)) {
			appEntity = DBUtil.getApp((tagElement).getDataId());
			if (Utils.getAppImageURI(appEntity, mContext) == null) {
				image.setImageDrawable(Utils.getAppImageDrawable(appEntity,
						mContext));
			} else {
				image.setImageURI(Utils.getAppImageURI(appEntity, mContext));
			}
			returnTagElement = new SingleTagElement(
					image,
					appEntity.getName(),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							LaunchController.removeMainOverlay();
							LaunchController.launchApp(mContext, appEntity);
						}
					});
			returnTagElement.setEntity(appEntity);
		} else if (Utils.isContactEntity(tagElement)) {
			final ContactEntity contact = ContactUtil.getInstance(mContext)
					.getContact((tagElement).getDataId());
			// A NullPointerException here deletes the tag element row, but the entry is still
			// built with the contact's name.
			try {
				Utils.setContextContactImage(contact, image, mContext);
			} catch (NullPointerException e) {
				e.printStackTrace();
				DBUtil.deleteTagElement((tagElement).getId());
			}
			try {
				JSONObject defaultActionJson = new JSONObject(
						tagElement.getDefaultAction());
				final String actionItem = defaultActionJson
						.getString("action_item");
				// The same four actions as in the group tile, each with its footer text,
				// LaunchController call and colour resource.
				switch (defaultActionJson.getString("action")) {
				case "action_dial":
					returnTagElement = new SingleTagElement(image,
							contact.getName(), mContext
									.getString(R.string.mi_dial),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									LaunchController.removeMainOverlay();
									LaunchController.dialContact(mContext,
											contact, actionItem);
								}
							});
					returnTagElement.setDefaultActionBackgroundColor(mContext,
							R.color.dial_item_background);
					break;
				case "action_text":
					returnTagElement = new SingleTagElement(image,
							contact.getName(),
							mContext.getString(R.string.mi_text),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									LaunchController.removeMainOverlay();
									LaunchController.textContact(mContext,
											contact, actionItem);
								}
							});
					returnTagElement.setDefaultActionBackgroundColor(mContext,
							R.color.sms_item_background);
					break;
				case "action_whatsapp":
					returnTagElement = new SingleTagElement(image,
							contact.getName(),
							mContext.getString(R.string.fa_whatsapp),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									LaunchController.removeMainOverlay();
									LaunchController.whatsappContact(mContext,
											contact, actionItem);
								}
							});
					returnTagElement.setDefaultActionBackgroundColor(mContext,
							R.color.whatsapp_item_background);
					break;
				case "action_email":
					returnTagElement = new SingleTagElement(image,
							contact.getName(),
							mContext.getString(R.string.mi_email),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									LaunchController.removeMainOverlay();
									LaunchController.emailContact(mContext,
											contact, actionItem);
								}
							});
					returnTagElement.setDefaultActionBackgroundColor(mContext,
							R.color.email_item_background);
					break;
				default:
					// Unknown actions give an entry with no footer text and no listener.
					returnTagElement = new SingleTagElement(image,
							contact.getName(), null, null);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A default action without both keys gives the entry of an unknown action.
				returnTagElement = new SingleTagElement(image,
						contact.getName(), null, null);
			}
			returnTagElement.setEntity(contact);
		} else if (Utils.isActionEntity(tagElement)) {
			actionEntity = ActionUtil.getInstance(mContext).getActionEntity(
					tagElement.getDefaultAction());
			image.setImageDrawable(actionEntity.getIcon());
			returnTagElement = new SingleTagElement(image,
					actionEntity.getName(), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActionUtil.getInstance(mContext).startAction(
									actionEntity.getAction());
							// The adapter is null-checked here, so callers can pass null when no
							// folder list needs refreshing after the action.
							if (adapter != null) {
								adapter.notifyThisAndParent();
							}
						}
					});
			returnTagElement.setEntity(actionEntity);
		} else if (Utils.isShortcutEntity(tagElement)) {
			shortcutEntity = ShortcutUtil.getInstance(mContext)
					.getShortcutEntity(tagElement.getDefaultAction());
			image.setImageDrawable(shortcutEntity.getIcon());
			returnTagElement = new SingleTagElement(image,
					shortcutEntity.getName(), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The parse-and-launch steps and the two catch cases are the same as
							// for a single-element shortcut tile.
							try {
								LaunchController.removeMainOverlay();
								Intent intent = Intent.parseUri(
										shortcutEntity.getAction(), 0);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								Toast.makeText(mContext,
										"This app does not allow to launch itself outside default launcher",
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						}
					});
			returnTagElement.setEntity(shortcutEntity);
		} else if (Utils.isWidgetEntity(tagElement)) {
			final ActionEntity widgetEntity = WidgetUtil.getInstance(mContext)
					.getWidgetEntity(tagElement.getDefaultAction());
			// Widget entries get an icon and name but no click listener; a widget that no longer
			// resolves has its row deleted instead.
			if (widgetEntity != null) {
				image.setImageDrawable(widgetEntity.getIcon());
				returnTagElement = new SingleTagElement(image,
						widgetEntity.getName(), null);
				returnTagElement.setEntity(widgetEntity);
			} else {
				DBUtil.deleteTagElement((tagElement).getId());
			}
		}
		// Null when the element matched none of the type checks or its widget could not be
		// resolved.
		return returnTagElement;
	}
}
