/*
 * Loads area divisions from MasterAreaDivisionApi, turns each into a list item and shows them,
 * reporting the tapped area's code and prefecture pairs to the host activity when the host
 * implements AreaClickListener. Every result goes through stateLiveData as Loading, Success or
 * Error, and the one observer set up in onViewCreated turns that state into the progress dialog,
 * the retry layout and the list adapter. The calls must run in order: onAttach sets the listener,
 * onActivityCreated creates the API and starts the first fetch, the retry button fetches again,
 * and onDestroyView cancels any request still pending.
 */
package jp.co.solnevan.shiftboard.fragment.jq

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import jp.co.solnevan.shiftboard.R
import jp.co.solnevan.shiftboard.activity.jq.JqAreaActivity
import jp.co.solnevan.shiftboard.api.ApiTask
import jp.co.solnevan.shiftboard.api.ErrorResponseDto
import jp.co.solnevan.shiftboard.api.mst_0028.MasterAreaDivisionApi
import jp.co.solnevan.shiftboard.api.mst_0028.MasterAreaDivisionRequestDto
import jp.co.solnevan.shiftboard.api.mst_0028.MasterAreaDivisionResponseDto
import jp.co.solnevan.shiftboard.boolToVisible
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment
import jp.co.solnevan.shiftboard.fragment.jq.adapter.JqAreaAdapter
import jp.co.solnevan.shiftboard.result.NonNullMutableLiveData

/**
 * エリアを選択する画面
 */
class JqAreaFragment : BaseTabFragment() {

    interface AreaClickListener {
        /**
         * エリア選択をおこなった場合にタップしたエリアに紐づく都道府県情報を通知する。
         * 以下のデータの組で都道府県のデータを渡す。
         * - 都道府県のcd
         * - 都道府県の名称
         *
         * @param areaDivisionCd 選択されたエリアのCD
         * @param prfList 選択されたエリアに紐づく都道府県のリスト
         */
        fun onAreaClick2(areaDivisionCd: String, prfList: List<Pair<String, String>>)
    }

    private lateinit var listView: ListView
    private lateinit var retryLayout: View

    /**
     * エリア選択の結果を通知するリスナー。
     */
    private var listener: AreaClickListener? = null

    /**
     * JqAreaActivity経由でfragmentを呼び出しているか否か。
     */
    private var isFromJqActivity = false

    private var areaDivisionApi: MasterAreaDivisionApi? = null

    /**
     * 画面で使うステータスを定義する
     */
    private sealed class AreaState {
        object LoadingState : AreaState()
        data class Success(val items: List<JqAreaAdapter.Item>) : AreaState()
        object ErrorState : AreaState()
    }

    /**
     * 画面の状態
     */
    private val stateLiveData = NonNullMutableLiveData<AreaState>(AreaState.LoadingState)

    /**
     * 通信タスクのcurrent参照
     */
    private var currentTask: ApiTask<MasterAreaDivisionResponseDto, ErrorResponseDto>? = null

    /**
     * エリア区分を取得する
     * フェッチが重複しないように制御する
     */
    private fun fetchAreaDivisions() {
        // A non-null currentTask means a request is in flight, so repeated taps on retry start
        // only one request; each of the three callbacks clears it again.
        if (currentTask != null) return

        // ローディング状態の設定
        stateLiveData.setValue(AreaState.LoadingState)

        val dto = MasterAreaDivisionRequestDto()
        // areaDivisionApi is null until onActivityCreated assigns it, and in that case no request
        // is made and currentTask stays null.
        currentTask = areaDivisionApi?.post(
            dto.toParams(baseActivity),
            object : ApiTask.Callback<MasterAreaDivisionResponseDto, ErrorResponseDto> {
                override fun onSuccess(responseDto: MasterAreaDivisionResponseDto) {
                    currentTask = null
                    // A null list is treated as empty, which still yields Success with zero rows.
                    val list = responseDto.areaDivisionList ?: emptyList()

                    val items = mutableListOf<JqAreaAdapter.Item>()
                    list.forEach {
                        // For an area with prefectures A and B, detail becomes "A・B" and
                        // prefectures becomes [(A's prfJisCd, "A"), (B's prfJisCd, "B")], which is
                        // what a tap hands to the listener.
                        val item = JqAreaAdapter.Item(
                            title = it.areaDivisionName,
                            // プリフェクチャーの配列をテキスト表示のためにjoinする
                            detail = it.prefectureList.joinToString("・") { prf -> prf.prfName },
                            areaCd = it.areaDivisionCd,
                            prefectures = it.prefectureList.map { prf -> Pair(prf.prfJisCd, prf.prfName) }
                        )
                        items.add(item)
                    }
                    // successステータスに状態を変更する
                    stateLiveData.setValue(AreaState.Success(items))
                }

                override fun onError(code: Int, errorDto: ErrorResponseDto?, tag: Int) {
                    currentTask = null

                    // errorステータスに状態を変更する
                    stateLiveData.setValue(AreaState.ErrorState)
                }

                // Cancelling leaves the state unchanged and only frees currentTask so a later
                // fetch can start.
                override fun onCancelled() {
                    currentTask = null
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        areaDivisionApi = MasterAreaDivisionApi(baseActivity)

        fetchAreaDivisions()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is null when the host does not implement AreaClickListener, and row taps then do
        // nothing.
        listener = context as? AreaClickListener
        // This flag is only passed on to JqAreaAdapter.
        isFromJqActivity = context is JqAreaActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_jq_area, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This cancels a pending request when the view goes away; the observer is bound to
        // viewLifecycleOwner, so it stops with the view.
        currentTask?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById<ListView>(R.id.fragment_jq_area_listview)!!
        // The as? cast skips rows that are not adapter Items, such as the footer view.
        listView.setOnItemClickListener { parent, _, position, _ ->
            (parent.getItemAtPosition(position) as? JqAreaAdapter.Item)?.let {
                listener?.onAreaClick2(it.areaCd, it.prefectures)
            }
        }

        retryLayout = view.findViewById<View>(R.id.fragment_jq_area_retry_layout)!!
        view.findViewById<View>(R.id.fragment_jq_area_network_error_button)!!.setOnClickListener { v ->
            fetchAreaDivisions()
        }

        // 状態の変更を観測してUIに反映する
        stateLiveData.observe(viewLifecycleOwner) {
            if (it == null) return@observe

            // dialogの取り扱い
            when (it) {
                // ローディング状態の場合はDialogを表示する
                is AreaState.LoadingState -> {
                    // The progress dialog stays up only while loading; both Success and Error
                    // dismiss it.
                    baseActivity.showDialog()
                }
                else -> {
                    baseActivity.dismissDialog()
                }
            }

            // The retry layout is visible only in ErrorState.
            retryLayout.visibility = (it is AreaState.ErrorState).boolToVisible()

            when (it) {
                is AreaState.Success -> {
                    listView.adapter = JqAreaAdapter(baseActivity, it.items, isFromJqActivity)
                    val footer = LayoutInflater.from(context).inflate(R.layout.fragment_jq_area_list_footer, null)
                    // The footer is added with isSelectable false, so it is not a selectable row.
                    listView.addFooterView(footer, null,false)
                }
                // 成功以外の状態では何も表示しない
                else -> {
                    // Loading and Error swap in an empty adapter, clearing rows from an earlier
                    // result.
                    listView.adapter = JqAreaAdapter(baseActivity, mutableListOf(), isFromJqActivity)
                }
            }
        }
    }
}
