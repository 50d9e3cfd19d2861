/*
 * Groups app-wide helpers in one companion object: background-thread timing helpers that hand work
 * back through a Handler, checks on a profile's partner fields and on a stored contract timestamp,
 * and a set of fetch-and-store routines. Each fetch routine builds its own ApiConnectManager and
 * reads that instance's response field inside the success callback. It passes that response to a
 * RealmManager or SharedPreferencesManager method, then calls the caller's successAction, while
 * failures go to errorAction. saveContentsInfo chains onto saveLastUpdate and compares stored
 * last_update values before and after to decide whether contents need refetching.
 * saveConcourseResultSubMenu fires one request per code and uses wait to poll until all have
 * answered, and the two private formatters turn a stored profile into the field pairs these
 * requests post.
 */
package jp.co.cylavik.anbe.fortune.commons

import android.os.Handler

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import jp.co.cylavik.anbe.fortune.Prefix
import jp.co.cylavik.anbe.fortune.ProfileKeys
import jp.co.cylavik.anbe.fortune.model.ApiConnectManager
import jp.co.cylavik.anbe.fortune.model.SharedPreferencesManager
import jp.co.cylavik.anbe.fortune.model.realm.ContentsInfoParams
import jp.co.cylavik.anbe.fortune.model.realm.ProfileParams
import jp.co.cylavik.anbe.fortune.model.realm.RealmManager

/**
 * Holds no instance state; every member lives in the companion object and is called through the
 * class name.
 */
class CommonMethods
{
    // Both Handlers below are shared by every caller, because they belong to this single object.
    companion object
    {
        // Created when the companion object is first initialized, so the no-argument Handler binds
        // to the Looper of that thread; wait posts its postProcessing through it.
        private var handler = Handler()
        // A second Handler, bound the same way, used only by delayProcess to post its block.
        private var delayProcessHandler = Handler()

        // waitContinuationがfalseを返すまで100ミリ秒ごとに確認し、その後postProcessingを実行
        fun wait(waitContinuation: () -> Boolean, postProcessing: () -> Unit)
        {
            // Starts true so the loop calls waitContinuation at least once; the worker lambda
            // reassigns this captured local on each pass.
            var isWait = true
            // Polling runs on a new thread so the caller is not blocked, which means
            // waitContinuation is invoked off the Handler's thread.
            Thread(Runnable {
                try
                {
                    while(isWait)
                    {
                        // The check comes before the sleep, so after waitContinuation returns
                        // false the thread still sleeps 100 ms before posting; even a condition
                        // that is false at once delays postProcessing by about 100 ms.
                        isWait = waitContinuation()
                        Thread.sleep(100)
                    }
                    // Moves postProcessing onto the Handler's thread, so it may touch state owned
                    // by that thread.
                    handler.post(postProcessing)// メインスレッドで
                } catch (e: InterruptedException)
                {
                    // If the worker is interrupted, the stack trace is printed and postProcessing
                    // is never posted, so the caller gets no callback at all.
                    e.printStackTrace()
                }
            }).start()
        }



        /**
         * 一定時間経過後処理
         *
         * @param delay 遅延時間(ミリ秒)
         * @param block 一定時間経過後に行う処理
         */
        fun delayProcess(delay: Long, block: () -> Unit)
        {
            // Each call starts a fresh thread. delay must not be negative, because Thread.sleep
            // throws IllegalArgumentException for negative values and only InterruptedException is
            // caught here. On interruption the block is dropped without running.
            Thread(Runnable {
                try
                {
                    Thread.sleep(delay)// 遅延(ミリ秒)
                    delayProcessHandler.post(block)// メインスレッドで
                } catch (e: InterruptedException)
                {
                    e.printStackTrace()
                }
            }).start()
        }

        // 未入力項目がないかどうか確認
        fun isInputtedTargetProfile(profileParams: ProfileParams): Boolean
        {
            // The when takes the first matching branch, but all three set the same value, so the
            // result is simply whether any condition holds; with none matching it stays false.
            var isSuccess = false
            when
            {
                // Either full-name field alone is enough: targetFullName set with every split name
                // field empty still returns true.
                profileParams.targetFullName != "" || profileParams.targetFullNameKana != "" ->
                {// どちらか片方の項目を入力していれば不足分に入力を促す
                    isSuccess = true
                }
                // Split names count only as a pair: targetLastName set but targetFirstName empty
                // fails here and falls through to the kana check.
                profileParams.targetLastName != ""
                        && profileParams.targetFirstName != ""
                        -> isSuccess = true
                profileParams.targetLastNameKana != ""
                        && profileParams.targetFirstNameKana != ""
                        -> isSuccess = true
            }
            return isSuccess
        }

        // Fetches the app's last-update data and stores it through realmManager.saveLastUpdate
        // before calling successAction, so successAction can read the new value back from Realm;
        // on failure nothing is stored and errorAction runs.
        fun saveLastUpdate(realmManager: RealmManager,
                           appCode: String,
                           successAction: () -> Unit,
                           errorAction: () -> Unit)
        {
            // A new manager per call keeps its json field tied to this one request, which the
            // success lambda reads once the response arrives.
            val apiConnectManagerLastUpdate = ApiConnectManager()
            apiConnectManagerLastUpdate.getApiResponse(url = Prefix.lastUpdateUrl(appCode = appCode),
                                                       apiId = "YOUR_API_ID",
                                                       apiPw = "YOUR_API_PASSWORD",
                                                       successAction = {
                                                           realmManager.saveLastUpdate(appCode = appCode, json = apiConnectManagerLastUpdate.json)
                                                           successAction()
                                                       },
                                                       errorAction = {
                                                           errorAction()
                                                       })
        }

        // Treats the contract as active for 30 days from spm.contractDate, compared with the
        // current time in the Asia/Tokyo zone; an empty contractDate returns false without any
        // parsing.
        fun isMonthlyContracted(spm: SharedPreferencesManager): Boolean
        {
            var result = false
            if(spm.contractDate != "")
            {
                // The pattern uses kk, an hour field running from 1 to 24. A stored string in any
                // other layout makes parse throw ParseException, which is not caught here and
                // reaches the caller.
                val sdf = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                val date = sdf.parse(spm.contractDate)
                val calendarA = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                calendarA.time = date

                val calendarB = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                calendarB.time = Date()

                // Moves the parsed contract time to the end of the 30-day window before the
                // difference from the present is taken.
                calendarA.add(Calendar.DATE, 30)// 30日後の日付にする

                // 有効期限切れまでの日数計算
                val progressCalcTime30dpaysHoldTime : Long = calendarA.timeInMillis - calendarB.timeInMillis
                // Integer division truncates toward zero, so a negative difference smaller than
                // one day becomes 0. Example: 12 hours past the window end gives -43,200,000 /
                // 86,400,000 = 0, which passes the check below; 24 hours past gives -1 and the
                // result is false.
                val progressTime : Long = progressCalcTime30dpaysHoldTime / (1000 * 60 * 60 * 24)
                if(progressTime >= 0)
                {// 有効期限内であれば会員扱い
                    result = true
                }
            }
            return result
        }

        // Builds the subscription label from the same 30-day rule as isMonthlyContracted: "not
        // purchased" when contractDate is empty, the window end date while active, and otherwise
        // the expiry notice.
        fun getMonthlyContractDateToString(spm: SharedPreferencesManager): String
        {
            val result : String = when
            {
                // Checked first so the active check and its date parsing are skipped when no
                // contract date is stored.
                spm.contractDate == "" -> "定期購読 : 未購入"
                isMonthlyContracted(spm = spm) ->
                {
                    val sdf = SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN)
                    val date = sdf.parse(spm.contractDate)
                    val calendarA = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN)
                    calendarA.time = date

                    // Applies the same 30-day shift as isMonthlyContracted, so the shown date is
                    // the window end that method measures against; Calendar.MONTH is zero-based,
                    // hence the +1 below so that January (0) prints as 1月.
                    calendarA.add(Calendar.DATE, 30)// 30日後の日付にする
                    "定期購読 : " +
                            calendarA[Calendar.YEAR].toString() + "年" +
                            (calendarA[Calendar.MONTH] + 1).toString() + "月" +
                            calendarA[Calendar.DAY_OF_MONTH].toString() + "日 まで利用可能"
                }
                else -> "定期購読 : 期限切れ。\n※定期購読の更新が\n確認できませんでした。\n決済状況をお確かめください。\n決済に問題なければ\n再度購読処理を\n行っていただくことで\n定期購読が再開されます。"
            }
            return result
        }

        // 情報セーブ
        fun saveContentsInfo(spm: SharedPreferencesManager,
                             realmManager: RealmManager,
                             appCode: String,
                             successAction: () -> Unit,
                             errorAction: () -> Unit)
        {
            // Read before saveLastUpdate overwrites it, so the value from the previous refresh can
            // be compared with the new one afterwards.
            val allCheckOfOldLastUpdate = realmManager.getLastUpdate(appCode = appCode)
            val oldLastUpdate : String = when
            {
                // An app code with no stored row yields "", which below forces a contents fetch.
                allCheckOfOldLastUpdate.size > 0 ->
                {
                    allCheckOfOldLastUpdate[0].last_update
                }
                else -> ""
            }
            // The contents decision happens only after the last-update fetch succeeds; if that
            // fetch fails, the caller's errorAction runs and no contents request is made.
            saveLastUpdate(realmManager = realmManager, appCode = appCode,
                           successAction = {

                               // 更新後のlast_updateを取得
                               val allCheckOfNewLastUpdate = realmManager.getLastUpdate(appCode = appCode)
                               val newLastUpdate : String = when
                               {
                                   allCheckOfNewLastUpdate.size > 0 ->
                                   {
                                       // Only the first row from getLastUpdate is used, here and
                                       // for the old value alike.
                                       allCheckOfNewLastUpdate[0].last_update
                                   }
                                   else -> ""
                               }

                               val allCheckContentsInfo = realmManager.getContentsInfo(appCode = appCode)

                               when
                               {
                                   oldLastUpdate == newLastUpdate &&
                                           oldLastUpdate != "" &&
                                           allCheckContentsInfo.size != 0 -> successAction()

                                   else ->
                                   {
                                       // 以下の場合、contentsInfoの取得が必要
                                       // 1.更新前と更新後のlastUpdateが一致していない場合
                                       // 2.更新前のlastUpdateが設定されていない場合
                                       // 3.まだcontentsInfoにセーブされていない場合

                                       val apiConnectManagerContentsInfo = ApiConnectManager()
                                       // Reached when the stored value changed, was empty before,
                                       // or no contents rows exist. For example, old "A" and new
                                       // "A" with stored contents skip this request, while old "A"
                                       // and new "B" reach it. On failure the stored last_update
                                       // is reset to "", so the next call sees an empty old value
                                       // and refetches even if the server value is unchanged.
                                       apiConnectManagerContentsInfo.getApiResponse(url = Prefix.contentsInfoUrl(appCode = appCode),
                                                                                    apiId = "YOUR_API_ID",
                                                                                    apiPw = "YOUR_API_PASSWORD",
                                                                                    successAction = {
                                                                                        realmManager.saveContentsInfo(spm = spm, appCode = appCode,
                                                                                                                      json = apiConnectManagerContentsInfo.json)
                                                                                        successAction()
                                                                                    },
                                                                                    errorAction = {
                                                                                        realmManager.saveLastUpdate(appCode = appCode, lastUpdate = "")
                                                                                        errorAction()
                                                                                    })
                                   }
                               }
                           },
                           errorAction = errorAction
            )
        }


        // preResultセーブ
        fun savePreResult(realmManager: RealmManager,
                          spm: SharedPreferencesManager,
                          appCode: String,
                          itemcd: String,
                          successAction: () -> Unit,
                          errorAction: () -> Unit)
        {
            // Fetches the pre-result for one itemcd and stores it, passing spm along; errorAction
            // goes straight to the manager, so it runs without any Realm write.
            val apiConnectManagerGetPreResult = ApiConnectManager()
            apiConnectManagerGetPreResult.getApiResponse(url = Prefix.preResultUrl(appCode = appCode, itemcd = itemcd),
                                                         apiId = "YOUR_API_ID",
                                                         apiPw = "YOUR_API_PASSWORD",
                                                         successAction = {
                                                             realmManager.savePreResult(itemcd = itemcd,
                                                                                        json = apiConnectManagerGetPreResult.json,
                                                                                        spm = spm)
                                                             successAction()
                                                         },
                                                         errorAction = errorAction)
        }


        // 一般セーブ
        fun saveResult(realmManager: RealmManager,
                       contentsInfoParams: ContentsInfoParams,
                       profileId: Int,
                       successAction: () -> Unit,
                       errorAction: () -> Unit)
        {
            // APIリクエストの処理を非同期に行う
            val apiId = Prefix.resultApiAuthId()
            // Unlike the other fetches in this object, which pass credentials inline, this one
            // takes them from Prefix.
            val apiPw = Prefix.resultApiAuthPassword()
            val apiConnectManagerGetResult = ApiConnectManager()

            // The post body is built synchronously from the stored profile before the request
            // starts; the cast treats each element of the List<*> as a Pair of Strings without
            // checking.
            apiConnectManagerGetResult.getApiResponse(url = Prefix.resultUrl(appCode = contentsInfoParams.appCode,
                                                                             itemcd = contentsInfoParams.itemcd),
                                                      fields = getProfilePostFormat(realmManager = realmManager,
                                                                                    profileId = profileId,
                                                                                    itemcd = contentsInfoParams.itemcd) as List<Pair<String, String>>,
                                                      apiId = apiId,
                                                      apiPw = apiPw,
                                                      successAction = {
                                                          realmManager.saveResult(contentsInfoParams = contentsInfoParams,
                                                                                  json = apiConnectManagerGetResult.json)
                                                          // APIエラーの場合エラー画面に飛ばす
                                                          if(apiConnectManagerGetResult.json.toString().contains("??????????????"))
                                                          {
                                                              // The response is saved before this check, so a
                                                              // response containing the marker string is still
                                                              // written to Realm and then routed to errorAction.
                                                              errorAction()
                                                          }
                                                          else
                                                          {
                                                              successAction()
                                                          }
                                                      },
                                                      errorAction = {
                                                          errorAction()
                                                      })
        }


        // Requests each itemcd's sub-menu result, saving each body under parentItemcd with
        // subMenuId equal to its array position plus one, and reports once every request has
        // ended. Example: with three codes where the second fails, subMenuIds 1 and 3 are saved
        // and then errorAction runs.
        fun saveConcourseResultSubMenu(realmManager: RealmManager,
                                       parentItemcd: String,
                                       itemcds: Array<String>,
                                       profileId: Int,
                                       successAction: () -> Unit,
                                       errorAction: () -> Unit)
        {
            // 詳細結果を取得
            var requestEndCount = 0
            // Both counters are captured by the callbacks and read by wait's polling thread;
            // requestEndCount counts every finished request, while successCount counts only saved
            // ones.
            var successCount = 0

            // Each request gets its own manager, so each success lambda reads the body of its own
            // response.
            for(i in itemcds.indices)
            {
                val apiConnectManagerForConcourseSubMenuResult = ApiConnectManager()
                // Uses the string-response variant with empty credentials, and posts the concourse
                // field format rather than the one saveResult uses.
                apiConnectManagerForConcourseSubMenuResult.getApiResponseToString(url = "https://concourse.example/api/gtouko/Fortune.SubMenu.php?",
                                                                                  fields = getProfileConcoursePostFormat(realmManager = realmManager,
                                                                                                                         profileId = profileId,
                                                                                                                         itemcd = itemcds[i]) as List<Pair<String, String>>,
                                                                                  apiId = "",
                                                                                  apiPw = "",
                                                                                  successAction = {
                                                                                      realmManager.saveConcourseResultSubMenu(subMenuId = i + 1,
                                                                                                                              body = apiConnectManagerForConcourseSubMenuResult.str, itemcd = parentItemcd)
                                                                                      requestEndCount++
                                                                                      successCount++
                                                                                  },
                                                                                  errorAction = {
                                                                                      requestEndCount++
                                                                                  })
            }

            // Polls until every request has ended. With an empty itemcds the condition is false at
            // once, so after one 100 ms sleep both counters are 0 and successAction runs.
            wait(waitContinuation = { itemcds.size != requestEndCount },
                 postProcessing = {
                     // メインスレッドになるので下記処理OK
                     if(successCount == requestEndCount)
                     {
                         // A single failure leaves successCount below requestEndCount, so partial
                         // saves still end in errorAction.
                         successAction()
                     }
                     else
                     {
                         errorAction()
                     }
                 })
        }


        // Formats a stored profile for saveResult. Unknown birth times become "1200",
        // yyyyMMdd-style birthdays gain dashes, and genders become single letters, each value
        // paired with its key from rensaKeys.
        private fun getProfilePostFormat(realmManager: RealmManager,
                                 profileId: Int,
                                 itemcd: String): List<*>
        {
            val profileParams: ProfileParams = realmManager.getProfile(id = profileId)
            val profileKeys = ProfileKeys()

            // When birthtimeUnknown is true, the stored birthtime is ignored and "1200" is sent in
            // its place.
            val birthtime : String = when
            {
                profileParams.birthtimeUnknown ->
                {
                    "1200"
                }
                else -> profileParams.birthtime
            }

            // An empty target birthday is sent as "". Any other value must have at least 8
            // characters, since substring(6, 8) throws StringIndexOutOfBoundsException on shorter
            // input; "12345678" becomes "1234-56-78".
            val targetBirthday : String = when
            {
                profileParams.targetBirthday != "" ->
                {
                    profileParams.targetBirthday.substring(0, 4) + "-" +
                            profileParams.targetBirthday.substring(4, 6) + "-" +
                            profileParams.targetBirthday.substring(6, 8)
                }
                else -> ""
            }

            val targetBirthTime : String = when
            {
                profileParams.targetBirthtimeUnknown ->
                {
                    "1200"
                }
                else -> profileParams.targetBirthtime
            }

            // Only the exact string "男性" maps to "M"; every other value, including "", maps to
            // "F".
            val gender: String = when(profileParams.gender)
            {
                "男性" -> "M"
                else -> "F"
            }

            val targetGender: String = when(profileParams.targetGender)
            {
                "男性" -> "M"
                else -> "F"
            }

            // The user's own birthday has no empty check, so it must hold at least 8 characters or
            // building the list throws; any characters past the eighth are dropped.
            return arrayListOf(
                    Pair(profileKeys.rensaKeys["FULLNAME"],profileParams.fullName),
                    Pair(profileKeys.rensaKeys["LASTNAME"],profileParams.lastName),
                    Pair(profileKeys.rensaKeys["FIRSTNAME"],profileParams.firstName),
                    Pair(profileKeys.rensaKeys["LASTNAMEKANA"],profileParams.lastNameKana),
                    Pair(profileKeys.rensaKeys["FIRSTNAMEKANA"],profileParams.firstNameKana),
                    Pair(profileKeys.rensaKeys["BIRTHDAY"],
                            profileParams.birthday.substring(0, 4) + "-" +
                            profileParams.birthday.substring(4, 6) + "-" +
                            profileParams.birthday.substring(6, 8)),
                    Pair(profileKeys.rensaKeys["BIRTHTIME"],birthtime),
                    Pair(profileKeys.rensaKeys["FROMPREF"],profileParams.fromPref),
                    Pair(profileKeys.rensaKeys["GENDER"],gender),
                    Pair(profileKeys.rensaKeys["TARGET_FULLNAME"],profileParams.targetFullName),
                    Pair(profileKeys.rensaKeys["TARGET_LASTNAME"],profileParams.targetLastName),
                    Pair(profileKeys.rensaKeys["TARGET_FIRSTNAME"],profileParams.targetFirstName),
                    Pair(profileKeys.rensaKeys["TARGET_LASTNAMEKANA"],profileParams.targetLastNameKana),
                    Pair(profileKeys.rensaKeys["TARGET_FIRSTNAMEKANA"],profileParams.targetFirstNameKana),
                    Pair(profileKeys.rensaKeys["TARGET_BIRTHDAY"],targetBirthday),
                    Pair(profileKeys.rensaKeys["TARGET_BIRTHTIME"],targetBirthTime),
                    Pair(profileKeys.rensaKeys["TARGET_FROMPREF"],profileParams.targetFromPref),
                    Pair(profileKeys.rensaKeys["TARGET_GENDER"],targetGender)
            )
        }

        // Formats a stored profile for saveConcourseResultSubMenu using concourseKeys. It applies
        // the same unknown-time rule, keeps dates as eight characters without separators and uses
        // numeric gender codes.
        private fun getProfileConcoursePostFormat(realmManager: RealmManager,
                                          profileId: Int,
                                          itemcd: String): List<*>
        {
            val profileParams: ProfileParams = realmManager.getProfile(id = profileId)
            val profileKeys = ProfileKeys()

            val birthtime : String = when
            {
                profileParams.birthtimeUnknown ->
                {
                    "1200"
                }
                else -> profileParams.birthtime
            }

            // Joining the three substrings only trims the value to its first 8 characters, so
            // "12345678" stays "12345678"; shorter non-empty input throws as in the other
            // formatter.
            val targetBirthday : String = when
            {
                profileParams.targetBirthday != "" ->
                {
                    profileParams.targetBirthday.substring(0, 4) +
                            profileParams.targetBirthday.substring(4, 6) +
                            profileParams.targetBirthday.substring(6, 8)
                }
                else -> ""
            }

            val targetBirthTime : String = when
            {
                profileParams.targetBirthtimeUnknown ->
                {
                    "1200"
                }
                else -> profileParams.targetBirthtime
            }

            // "男性" maps to "2"; everything else, including "", maps to "1".
            val gender: String = when(profileParams.gender)
            {
                "男性" -> "2"
                else -> "1"
            }

            val targetGender: String = when(profileParams.targetGender)
            {
                "男性" -> "2"
                else -> "1"
            }

            // The same itemcd fills both menuId and subMenuId; the position-based sub-menu number
            // is used only when the response is saved.
            return arrayListOf(
                    Pair("menuId",itemcd),
                    Pair("subMenuId",itemcd),
                    Pair(profileKeys.concourseKeys["FULLNAME"],profileParams.fullName),
                    Pair(profileKeys.concourseKeys["LASTNAME"],profileParams.lastName),
                    Pair(profileKeys.concourseKeys["FIRSTNAME"],profileParams.firstName),
                    Pair(profileKeys.concourseKeys["LASTNAMEKANA"],profileParams.lastNameKana),
                    Pair(profileKeys.concourseKeys["FIRSTNAMEKANA"],profileParams.firstNameKana),
                    Pair(profileKeys.concourseKeys["BIRTHDAY"],
                            profileParams.birthday.substring(0, 4) +
                            profileParams.birthday.substring(4, 6) +
                            profileParams.birthday.substring(6, 8)),
                    Pair(profileKeys.concourseKeys["BIRTHTIME"],birthtime),
                    Pair(profileKeys.concourseKeys["FROMPREF"],profileParams.fromPref),
                    Pair(profileKeys.concourseKeys["GENDER"],gender),
                    Pair(profileKeys.concourseKeys["TARGET_FULLNAME"],profileParams.targetFullName),
                    Pair(profileKeys.concourseKeys["TARGET_LASTNAME"],profileParams.targetLastName),
                    Pair(profileKeys.concourseKeys["TARGET_FIRSTNAME"],profileParams.targetFirstName),
                    Pair(profileKeys.concourseKeys["TARGET_LASTNAMEKANA"],profileParams.targetLastNameKana),
                    Pair(profileKeys.concourseKeys["TARGET_FIRSTNAMEKANA"],profileParams.targetFirstNameKana),
                    Pair(profileKeys.concourseKeys["TARGET_BIRTHDAY"],targetBirthday),
                    Pair(profileKeys.concourseKeys["TARGET_BIRTHTIME"],targetBirthTime),
                    Pair(profileKeys.concourseKeys["TARGET_FROMPREF"],profileParams.targetFromPref),
                    Pair(profileKeys.concourseKeys["TARGET_GENDER"],targetGender) )
        }

        // Uses the natural-JSON variant of the manager and hands its naturalJson array to
        // realmManager.saveIconAdData before successAction; on failure nothing is stored.
        fun saveIconAdData(realmManager: RealmManager,
                           successAction: () -> Unit,
                           errorAction: () -> Unit)
        {
            val apiConnectManagerForIconAdData = ApiConnectManager()
            // The request parameters are fixed in the URL, so every call asks for the same
            // listing.
            apiConnectManagerForIconAdData.getApiResponseToNaturalJson(
                    url = "https://app-manager.example/AppManager/apps/sort/recent?os=android&num=15",
                    apiId = "YOUR_APP_MANAGER_ID",
                    apiPw = "YOUR_APP_MANAGER_PASSWORD",
                    successAction = {
                        realmManager.saveIconAdData(jsonArray = apiConnectManagerForIconAdData.naturalJson)
                        successAction()
                    },
                    errorAction = {
                        errorAction()
                    })
        }

        // Follows the same fetch-then-store pattern, with the URL taken from Prefix and the
        // response passed to realmManager.saveNewAppInfoGenerator.
        fun saveNewAppInfoGenerator(realmManager: RealmManager,
                                    successAction: () -> Unit,
                                    errorAction: () -> Unit)
        {
            val apiConnectManagerForNewAppInfo = ApiConnectManager()
            apiConnectManagerForNewAppInfo.getApiResponse(
                    url = Prefix.newAppInfoGeneratorUrl(),
                    apiId = "YOUR_APP_MANAGER_ID",
                    apiPw = "YOUR_APP_MANAGER_PASSWORD",
                    successAction = {
                        realmManager.saveNewAppInfoGenerator(json = apiConnectManagerForNewAppInfo.json)
                        successAction()
                    },
                    errorAction = {
                        errorAction()
                    })
        }

        // Copies the "status_android" value of the response's "Bundle" object into spm.showAdFlag,
        // and writes "0" when the request fails, so either outcome rewrites the flag before the
        // matching callback runs.
        fun saveAppManagerReleaseFlag(realmManager: RealmManager,
                                      spm: SharedPreferencesManager,
                                      successAction: () -> Unit,
                                      errorAction: () -> Unit)
        {
            // アプリ管理APIにリクエスト
            val apiConnectManagerAppManagerReleaseFlag = ApiConnectManager()
            // Uses the GET variant of the manager; the package name in the query selects this
            // app's entry.
            apiConnectManagerAppManagerReleaseFlag.getApiResponseProtocolGet(
                    url = "https://app-manager.example/AppManager/apps/show?packagename=jp.co.cylavik.anbe.fortune",
                    apiId = "YOUR_APP_MANAGER_ID",
                    apiPw = "YOUR_APP_MANAGER_PASSWORD",
                    successAction = {
                        val jb = apiConnectManagerAppManagerReleaseFlag.json.getJSONObject("Bundle")
                        spm.showAdFlag = jb.getString("status_android")
                        successAction()
                    },
                    errorAction = {
                        spm.showAdFlag = "0"
                        errorAction()
                    })
        }
    }
}
