/*
 * Builds a fixed table of localized billing texts once, when the class loads, and looks them up by
 * LocaleFlag.
 */
package jp.quatenex.common.android.billing.language;

import java.util.EnumMap;

import jp.quatenex.common.android.billing.commons.LocaleFlag;

/**
 * The messages of each LocaleFlag; English for a null flag.
 */
public final class MessagesFactory {

	/**
	 * Filled only in the static block below and never changed after, so lookups need no locking.
	 */
	private static final EnumMap<LocaleFlag, Messages> MESSAGES = new EnumMap<LocaleFlag, Messages>(LocaleFlag.class);
	static {
		// Argument order must match the Messages constructor: purchasing, success, fail, cancel,
		// network error, 121, 122, restore fail; it reads indexes 0 to 7, so each language needs
		// all eight texts.
		MESSAGES.put(LocaleFlag.en, new Messages("Purchasing...", "The purchase is complete.",
				"The purchase failed.", "The purchase was canceled.",
				"Network error. Please check your connection and try again.",
				"Purchases can't be made with this device's store.",
				"An earlier purchase of this item is still being completed. Please try again later.",
				"The purchases could not be restored."));
		MESSAGES.put(LocaleFlag.ja, new Messages("購入処理中...", "購入が完了しました。", "購入に失敗しました。",
				"購入がキャンセルされました。", "ネットワークエラーです。接続を確認してもう一度お試しください。",
				"この端末のストアでは購入できません。", "このアイテムの前回の購入を処理中です。しばらくしてからお試しください。",
				"購入の復元に失敗しました。"));
		MESSAGES.put(LocaleFlag.ko, new Messages("구매 중...", "구매가 완료되었습니다.", "구매에 실패했습니다.",
				"구매가 취소되었습니다.", "네트워크 오류입니다. 연결을 확인하고 다시 시도해 주세요.",
				"이 기기의 스토어로는 구매할 수 없습니다.", "이 아이템의 이전 구매를 처리하고 있습니다. 잠시 후 다시 시도해 주세요.",
				"구매 복원에 실패했습니다."));
		MESSAGES.put(LocaleFlag.zh_CN, new Messages("正在购买...", "购买已完成。", "购买失败。", "购买已取消。",
				"网络错误，请检查网络连接后重试。", "无法使用此设备的商店进行购买。", "此商品的上一次购买仍在处理中，请稍后再试。",
				"无法恢复购买。"));
		MESSAGES.put(LocaleFlag.zh_TW, new Messages("正在購買...", "購買已完成。", "購買失敗。", "購買已取消。",
				"網路錯誤，請檢查網路連線後重試。", "無法使用此裝置的商店進行購買。", "此商品的上一次購買仍在處理中，請稍後再試。",
				"無法還原購買。"));
	}

	private MessagesFactory() {
	}

	public static Messages getMessages(LocaleFlag flag) {
		// A null flag falls back to English; a flag that was never put above yields null, not
		// English.
		return MESSAGES.get(flag == null ? LocaleFlag.en : flag);
	}
}
