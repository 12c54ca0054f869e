/*
 * Loads the timeline cards for one user and keeps the local TimelineDatabase in step.
 * parseResponse lets the parent parse the reply, then stores any Card result. loadCard reads the
 * cached cards for the same timeline id.
 */
package cn.com.ralrinix.request;

import android.content.Context;

import cn.com.ralrinix.database.TimelineDatabase;
import cn.com.ralrinix.model.Card;

import org.json.JSONObject;

public class CardLoadRequest extends TimelineBaseRequest {
	private String userId;
	private TimelineDatabase cardStore;

	public CardLoadRequest(Context context, String userId, String timelineId,
			boolean isGetNewData) {
		super(timelineId, isGetNewData, context);
		this.userId = userId;
		cardStore = TimelineDatabase.getInstance(context);
	}

	@Override
	protected void parseResponse(JSONObject object) {
		// getResult is checked right after the parent has parsed, so this call must stay first.
		super.parseResponse(object);
		if (getResult() instanceof Card) {
			// A timelineId of "0" wipes every stored card before saving, so that load replaces the
			// cache instead of adding to it.
			if (timelineId.equals("0")) {
				cardStore.clearCards();
			}
			cardStore.saveCards(getResult());
		}
	}

	@Override
	protected Card loadCard() {
		return cardStore.loadCards(timelineId);
	}

	@Override
	protected String getUrl() {
		StringBuilder sb = new StringBuilder();
		// Example: the card URL, then "/uid/", then userId, then the urlSuffix taken from the
		// parent, for instance ".../uid/42" plus that suffix.
		sb.append(ApiConfig.getCardUrl()).append("/uid/").append(userId)
				.append(urlSuffix);
		return sb.toString();
	}

}
