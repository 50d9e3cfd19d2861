/*
 * Holds the app's shared constants and a few mutable globals in one companion object, and builds
 * the service URLs from them. Menu codes, labels, profile keys, picker lists, dialog messages and
 * display text live here as fixed values. The API URL builders all start from fortuneApiUrl(),
 * which picks a domain from forDebug, then add the segment() path part and the caller's codes.
 * Mutable fields such as appraisalBirthdayValue and displaySize are shared by all callers and hold
 * only what was last assigned.
 */
package jp.co.cylavik.anbe.fortune

import android.graphics.Point

abstract class Prefix {

	companion object {

		const val productionDomain = "app-api.fortune-vendor.example"
		const val developmentDomain = "api-test-new.fortune-vendor.example"
		/**
		 * Mutable and shared process-wide; it starts empty until some caller assigns it.
		 */
		var appraisalBirthdayValue = ""
		val seeThroughRecommendItemcd: List<String> = listOf("free004", "free03599", "free01799")
		val tarotRecommendItemcds: List<String> = listOf("free005", "free06599", "free06399")
		/**
		 * gifMenuFirstText, gifMenuSecondText and gifMenuItemcd each hold four entries, so one
		 * index picks a matching pair of texts and its item code.
		 */
		val gifMenuFirstText: List<String> = listOf("あの人は私のことどう思ってる？\n将来付き合える？", "この想い、絶対成就させたい！\nどうすればいいの？", "あなたの人生、これから何が起こるのか", "将来結婚できるかはっきり知りたいあなたへ")
		val gifMenuSecondText: List<String> = listOf("あの人の想いをVISIONに映してお伝えしていきます", "あなたがあの人と結ばれるために必要なこと\nVISIONを通じてお伝えしていきます", "あなたに訪れる運命を一つずつお伝えしていきます", "安心してください。あなたの\n運命の相手は全て視えています")
		val gifMenuItemcd: List<String> = listOf("love034", "love036", "life005", "marriage004")
		/**
		 * Any code can read this, but the private setter lets only this scope assign it, so
		 * outside callers always see 8.
		 */
		var inputEditTextLength = 8
			private set
		val useProfiles: ArrayList<String> = arrayListOf("fullName", "birthday", "gender", "targetFullName", "targetBirthday", "targetGender")
		/**
		 * Its only entry also appears in menuCategories, so a category can be matched against both
		 * lists by the same string.
		 */
		val hasProblemAppleReviewCategory: ArrayList<String> = arrayListOf("官能")
		val menuCategories: ArrayList<String> = arrayListOf("完全無料", "特別パック", "年運", "人生", "出会い", "恋愛", "不倫", "復縁", "結婚", "仕事", "あの人の気持ち", "片想い", "2人の宿縁", "官能", "恋の行方", "苦しい恋", "復活愛", "特別価格あの人の気持ち", "離婚", "金運")
		/**
		 * Index 0 is a placeholder entry placed ahead of the prefectures, so the first prefecture
		 * sits at index 1.
		 */
		var fromPrefList: ArrayList<String> = arrayListOf("不明", "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県")
		var bloodList: ArrayList<String> = arrayListOf("A型", "B型", "O型", "AB型")
		const val appName = "大阪人気占い"
		const val appType = 1
		const val appCode = "ABC"
		const val onayamiAppCode = "ABO"
		const val packageName = "jp.co.cylavik.anbe.fortune"
		const val externalAppCode = "gtouko"
		const val projectName = "HoshinoFortune"
		const val hiddenWords = "XXXXX"
		const val forDebug = false
		/**
		 * Starts as a zero-sized Point and holds no real dimensions until some caller assigns it.
		 */
		var displaySize: Point = Point()
		/**
		 * These three are double-underscore marker strings, distinct from ordinary text.
		 */
		const val separatePoint = "__SEPARATE_S__"
		const val textStartingPoint = "__REPLACE_TEXT_START_X__"
		const val textEndPoint = "__REPLACE_TEXT_END_X__"
		const val dailyFortuneItemcd = "free001"
		/**
		 * Defined as dailyFortuneItemcd itself, so changing that constant changes this one too.
		 */
		const val slideDailyFortuneItemcd = dailyFortuneItemcd
		const val basicFortuneItemcd1 = "free002"
		const val basicFortuneItemcd2 = "free003"
		const val monthlyContractPurchaseId = "jp.co.cylavik.anbe.fortune.monthly"
		const val skipMonthlyContractStatusCheck = false
		const val isReviewdMainMessage = "レビューのお願い"
		const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"
		const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
		const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"
		const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
		const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
		const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
		const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"
		const val skipReleasedCheck = false
		const val skipPurchase = false
		const val purchaseHeader = ""
		const val concourseResultApiUrl = "https://concourse-partner.example/api/gtouko/Fortune.php?"
		const val concourseResultSubMenuApiUrl = "https://concourse-partner.example/api/gtouko/Fortune.SubMenu.php?"
		const val fortuneApiAuthId = "YOUR_API_AUTH_ID"
		const val fortuneApiAuthPassword = "YOUR_API_AUTH_PASSWORD"
		const val appManagerDataUrl = "https://app.fortune-vendor.example/AppManager/apps/show?packagename=jp.co.cylavik.anbe.fortune"
		const val iconAdDataUrl = "https://app.fortune-vendor.example/AppManager/apps/sort/recent?os=android&num=15"
		const val fortuneAppNaviUrl = "https://app.fortune-vendor.example/osusume/osusumes"
		const val mailTitle = "問い合わせ：HoshinoFortune"
		/**
		 * The body keeps a literal <description> token inside the text.
		 */
		const val mailBody = "平素は大阪人気占いをご愛顧いただき誠にありがとうございます。\n以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n◆端末情報：<description>\n◆メニュー名：\n◆お名前：\n◆お問い合わせ内容：\n\n\n"
		const val inquiryAddress = "info@fortune-vendor-corp.example"
		const val gcmSenderId = "YOUR_GCM_SENDER_ID"
		const val gcmAddTermUrl = "https://app.fortune-vendor.example/GCMServer/register"
		const val divinationIntroduction1 = "星野ミライのスコープ鑑定\n\n星野ミライの鑑定では水晶玉やスコープビジョンを用いて鑑定を行っていきます。\n" +
				"その時映し出された状況や、ビジョンなどを見せることによって具体的でかつ圧倒的なパワフルな力で鑑定を行っていきます。\n\n" +
				"◆星野ミライのスコープ鑑定\n\n異次元の占い師　星野ミライは特別なスコープを覗くことにより状況を映し出していきます。\n" +
				"水晶玉やスコープによってパワフルな結果を映し出しあなたに現実をお見せしていきます。\n\n" +
				"◆異次元のタロット\n\n星野ミライの鑑定では異次元のタロットにより、3Dにてその状況を映し出します。\n" +
				"まるでホログラムのように今の状況が浮かび上がります。" + ""
		const val divinationIntroduction2 = "" + ""
		const val divinationIntroduction3 = "" + ""
		const val fortuneTellerText1 = "●産経学園講師(タロット星占い。西洋占星術）\n●日本占い学習センター講師(四柱推命。タロット星占い。西洋占星術)\u00a0\n●星野ミライ占星術スクール\u00a0\n●国際予想科学協会会員\n●占いサロン「水瓶座の時代」主宰\n●占いサロン「幸せの扉」主宰　(〇〇本線中央駅東出口すぐ・サンプルビル2階）\n●占いサロン「フェニックス」主宰　(〇〇本線みなと駅東出口すぐ・サンプルモール内）\n\n" +
				"正統派占い師・フォーチュンアナリスト・セラピスト・占術家・起業家・コンサルタント等" + " 多方面にわたり活躍中。占いサロン「水瓶座の時代」を主宰。占い鑑定歴は30年にわたり、人間を研究し、心理を分析して、" +
				" あらゆる占法を駆使し、独自の鑑定法を確立する傍ら、" +
				" TV・雑誌・新聞・執筆・本の出版等、マスコミで有名な占い師。女優・モデルなどの芸能人、財界トップが当たると唸り、行列多数×予約殺到の超当たる占い師としてメディアで話題となる。\n\n" +
				"さらに、日本の先駆者的なカルチャーセンター「産経学園」2校にて、講師としても活躍中。" +
				" 平成7年発行の「笑いの止まらない小さな会社の作り方」の本の中で、(大阪商法で鍛えた社長さんたちがビジネスの極意教えます。)起業家として紹介。\n\n" +
				"【雑誌・書籍】\n□ 雑誌(アンアン)、朝日新聞、読売新に掲載 \nスポーツ報知に風水の日1年間連載\n□ 毎日の星占い乙女座ー秘められた運命と未来(青春プチBOOK) \n星野ミライ、日本占術協会(文庫ー1991/1)" + "\u000B\n" +
				"【テレビ】\n□ TBS TV(山田邦子のしあわせにして)\nレギュラー出演 　　\n□ TV 大阪　\n□ ABC TV H \n□ NTV （日本テレビ）開運大吉　占いの全て教えます\n□ YTV H （読売テレビ）18年(なるトモ)　出演\n\n" +
				"【運営店舗】\n星野ミライ直営「占いサロン4店舗」\n23年間の経営の実績と信用"


		const val partlyMaxIndexNumber = 3
		const val lineDefaultDisplayWidth = 568



		fun fortuneApiUrl(): String {
			return "https://" + (forDebug.then(developmentDomain) ?: productionDomain)

		}

		fun contentsInfoUrl(appCode: String): String {
			// For example, contentsInfoUrl("ABC") yields the API base, then
			// "/getsugaku/ABC/contents_info".
			return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/contents_info"
		}

		fun preResultUrl(appCode: String, itemcd: String): String {
			// Item-specific endpoints put itemcd between appCode and the action, so
			// preResultUrl("ABC", "free001") ends in "/getsugaku/ABC/free001/preresult".
			return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + itemcd + "/preresult"
		}

		fun lastUpdateUrl(appCode: String): String {
			return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/last_update"
		}

		fun resultUrl(appCode: String, itemcd: String): String {
			return fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + itemcd + "/result"

		}

		fun advertisingUrl(adNumber: Int): String {
			// The number goes straight into the file name, so advertisingUrl(3) ends in
			// "/ad3.html".
			return "https://fortune-vendor-corp.example/dev/ad_android/HoshinoFortune/ad" + adNumber.toString() + ".html"
		}

		fun iconAdImageUrl(projectName: String): String {
			// The parameter shadows the projectName constant, so the image name follows whatever
			// the caller passes, such as "Icon@2x-X.png" for "X".
			return "https://hp-img.fortune-vendor.example/dev/app/images/Icon@2x-" + projectName + ".png"
		}

		fun newAppInfoGeneratorUrl(): String {
			// The isTest flag follows forDebug, so it is "false" while forDebug is false.
			return "https://app.fortune-vendor.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + (forDebug.then("true") ?: "false")
		}

		fun resultApiAuthId(): String {
			return fortuneApiAuthId
		}

		fun resultApiAuthPassword(): String {
			return fortuneApiAuthPassword
		}

		fun segment(): String {
			// This constant path part is shared by the four API URL builders above, so changing it
			// moves all of them together.
			return "getsugaku"
		}

		fun sendPurchaseDataUrl(): String {
			// Uses developmentDomain directly rather than fortuneApiUrl(), so forDebug does not
			// change this URL; the trailing "?" leaves room for query parameters.
			return "https://" + developmentDomain + "/gazer/purchase?"
		}

		// Returns [other] when the receiver is true, otherwise null.
		fun <T> Boolean.then(other: T): T? {
			return if (this) other else null
		}

	}

}
