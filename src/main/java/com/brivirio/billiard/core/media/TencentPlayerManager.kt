/*
 * Decides whether a video plays from a local file or from its URL, and downloads it in the
 * background with the Tencent VOD download SDK into filesDir/txPlayFile. A JSON file in filesDir
 * keeps one record per URL with its status, path, timestamp and sizes, and an in-memory set tracks
 * the URLs this process is downloading. getOrDownloadVideo reads the records, clears stale or
 * stalled entries, trims the directory to 200 MB, writes a DOWNLOADING record and launches
 * startDownload on an IO scope. The SDK listener callbacks later replace that record with
 * DOWNLOADED or FAILED, and setLicence points the SDK's global cache at the same directory.
 */
package com.brivirio.billiard.core.media

import android.content.Context
import com.tencent.rtmp.TXLiveBase
import com.tencent.rtmp.TXPlayerGlobalSetting
import com.tencent.rtmp.downloader.ITXVodDownloadListener
import com.tencent.rtmp.downloader.TXVodDownloadManager
import com.tencent.rtmp.downloader.TXVodDownloadMediaInfo
import com.brivirio.billiard.core.common.AppLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A process-wide singleton, so the scope, the active set, the licence flag and the JSON file are
 * shared by every caller.
 */
object TencentPlayerManager {

    private const val TAG = "TencentPlayerManager"
    /**
     * Used both as the directory name under filesDir and as the marker searched for inside SDK
     * play paths in resolveLocalPlayPath.
     */
    private const val TX_PLAY_DIR_NAME = "txPlayFile"

    /** 下载目录最大容量限制：200MB */
    private const val MAX_DIR_SIZE_BYTES = 200L * 1024L * 1024L

    /** JSON 缓存文件名 */
    private const val CACHE_FILE_NAME = "video_download_cache.json"

    /**
     * Set only after the SDK setLicence call returns without throwing; once true, later setLicence
     * calls return true at once.
     */
    @Volatile
    private var licenceSet = false

    /** 后台下载协程作用域 */
    private val downloadScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 当前进程内正在下载的 URL */
    private val activeDownloads: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** 视频下载状态类型 */
    object DownloadType {
        const val DOWNLOADING = 0
        const val DOWNLOADED = 1
        const val FAILED = 2
    }

    /**
     * Synchronized so concurrent first calls do not both reach the SDK; blank URL or key returns
     * false and leaves licenceSet false, so a later call can retry.
     */
    @Synchronized
    fun setLicence(context: Context, licenceUrl: String, licenceKey: String): Boolean {
        if (licenceSet) return true
        if (licenceUrl.isBlank() || licenceKey.isBlank()) {
            AppLogger.w(TAG, "腾讯播放器 License 未配置，跳过 setLicence")
            return false
        }
        return try {
            TXLiveBase.getInstance().setLicence(context.applicationContext, licenceUrl, licenceKey)
            licenceSet = true

            // 设置 SDK 全局缓存目录和最大容量
            val downloadDir = ensureDownloadDir(context)
            TXPlayerGlobalSetting.setCacheFolderPath(downloadDir.absolutePath)
            TXPlayerGlobalSetting.setMaxCacheSize(200)

            AppLogger.i(TAG, "腾讯播放器 License 设置成功")
            true
        } catch (e: Exception) {
            AppLogger.e(TAG, "腾讯播放器 License 设置失败", e)
            false
        }
    }

    /**
     * 获取或下载视频
     *
     * 优先返回本地缓存路径；如果本地不存在，则返回原始 URL 供直接播放，并启动后台下载
     * 下次播放时直接返回本地缓存文件路径（使用 txPlayFile 子目录下的实际文件路径）
     *
     * 下载任务会在 IO 调度器中执行，不会阻塞调用线程
     */
    fun getOrDownloadVideo(context: Context, url: String): String {
        // The application context is what the background coroutine and the SDK listener capture,
        // so they do not hold an Activity.
        val appContext = context.applicationContext

        // 优先检查本地缓存
        val cachedPath = findCachedFilePath(appContext, url)
        if (cachedPath != null) {
            val cachedFile = File(cachedPath)
            if (cachedFile.exists()) {
                AppLogger.i(TAG, "视频已缓存，返回本地路径: $cachedPath")
                return cachedPath
            }
            // 本地文件被删除了，重置缓存状态
            removeCacheEntry(appContext, url)
        }

        // 检查是否正在下载中
        val existingEntry = loadCache(appContext).find { it.url == url && it.type == DownloadType.DOWNLOADING }
        if (existingEntry != null) {
            // 检查 filePath 是否已填充
            if (existingEntry.filePath.isNotEmpty()) {
                val actualFile = File(existingEntry.filePath)
                if (actualFile.exists()) {
                    val fileSize = actualFile.length()
                    // Example: a first call sees 5 MB with recordSize 0, stores 5 MB and returns
                    // the URL; a later call seeing 8 MB returns the URL without storing; a call
                    // seeing exactly 5 MB again treats the download as stalled.
                    if (fileSize <= 0 || fileSize != existingEntry.recordSize) {
                        if (existingEntry.recordSize == 0L) {
                            // recordSize=0 表示首次记录，先记录实际大小供下次比较
                            AppLogger.i(TAG, "记录下载中文件大小: $url, size=$fileSize")
                            // copy() keeps the record's original timestamp, unlike a newly built
                            // VideoDownloadInfo.
                            saveToCache(appContext, existingEntry.copy(recordSize = fileSize))
                            return url
                        }
                        // 文件大小与记录不同，返回原始 URL
                        AppLogger.i(TAG, "视频正在下载中，返回原始 URL: $url")
                        return url
                    }
                    // 文件大小与记录一致，未增长 → 疑似卡住，删除重新下载
                    AppLogger.i(TAG, "下载已卡住，删除文件重新下载: $url")
                    // The file and record are dropped and control falls through to start a new
                    // download of the same URL.
                    actualFile.delete()
                    removeCacheEntry(appContext, url)
                } else {
                    // 文件不存在，删除记录重新下载
                    removeCacheEntry(appContext, url)
                    // 不 return，继续往下走创建新下载任务
                }
            } else {
                // An empty path with the URL in activeDownloads means a download in this process
                // is still running; without it, the record is a leftover and is replaced.
                if (activeDownloads.contains(url)) {
                    AppLogger.i(TAG, "视频正在下载中，返回原始 URL: $url")
                    return url
                }
                // filePath 为空 → 删除记录重新下载
                removeCacheEntry(appContext, url)
                // 不 return，继续往下走创建新下载任务
            }
        }

        // 初始化下载目录
        val downloadDir = ensureDownloadDir(appContext)

        // 检查目录容量，超过 200MB 则清理最早的文件
        enforceMaxDirSize(appContext, downloadDir)

        // 立即写入下载中状态
        // filePath 留空，等腾讯 SDK 回调 playPath 后再拼路径填充
        saveToCache(
            appContext,
            VideoDownloadInfo(
                url = url,
                filePath = "",
                type = DownloadType.DOWNLOADING
            )
        )

        // 在协程中启动下载（非阻塞）
        activeDownloads.add(url)
        // The URL is added to activeDownloads before launch, so a listener callback's remove
        // cannot run ahead of the add.
        downloadScope.launch {
            startDownload(downloadDir, url, appContext)
        }

        // 返回原始 URL 供播放器直接播放
        return url
    }

    /**
     * 执行下载，由 getOrDownloadVideo 在后台协程中调用
     */
    private fun startDownload(downloadDir: File, url: String, appContext: Context) {
        // Each call installs a new listener on the shared manager; callbacks take the URL from
        // mediaInfo and use the captured url only when mediaInfo or its url is null.
        val manager = TXVodDownloadManager.getInstance()

        // 设置全局缓存目录和最大容量
        val cacheDir = downloadDir.absolutePath
        TXPlayerGlobalSetting.setCacheFolderPath(cacheDir)
        TXPlayerGlobalSetting.setMaxCacheSize(200)

        manager.downloadMediaInfoList

        // 设置全局下载监听器
        manager.setListener(object : ITXVodDownloadListener {
            override fun onDownloadStart(mediaInfo: TXVodDownloadMediaInfo?) {
                AppLogger.i(TAG, "开始下载: $url")
            }

            override fun onDownloadProgress(mediaInfo: TXVodDownloadMediaInfo?) {
                val progress = mediaInfo?.progress ?: 0f
                AppLogger.d(TAG, "下载进度: ${(progress * 100).toInt()}%")
            }

            // Only the in-memory mark is cleared; the DOWNLOADING record with an empty path stays,
            // so the next getOrDownloadVideo removes it and restarts.
            override fun onDownloadStop(mediaInfo: TXVodDownloadMediaInfo?) {
                val stopUrl = mediaInfo?.url ?: url
                activeDownloads.remove(stopUrl)
                AppLogger.w(TAG, "下载停止: $stopUrl")
            }

            // An empty playPath writes nothing, leaving the record in DOWNLOADING with an empty
            // path.
            override fun onDownloadFinish(mediaInfo: TXVodDownloadMediaInfo?) {
                val playPath = mediaInfo?.playPath ?: ""
                val doneUrl = mediaInfo?.url ?: url
                activeDownloads.remove(doneUrl)
                AppLogger.i(TAG, "下载完成: $doneUrl -> $playPath")
                if (playPath.isNotEmpty()) {
                    // 将 SDK 返回的 playPath 解析为实际文件路径
                    val realPlayPath = resolveLocalPlayPath(playPath)
                    AppLogger.i(TAG, "下载完成路径: $realPlayPath")
                    val fileExists = File(realPlayPath).exists()
                    AppLogger.i(TAG, "下载完成路径: $fileExists")
                    // File.length() gives 0 when the resolved path does not exist.
                    val fileSize = File(realPlayPath).length()
                    // A new record gets a fresh timestamp (the finish time), which
                    // enforceMaxDirSize sorts on, and recordSize is reset to 0.
                    saveToCache(
                        appContext,
                        VideoDownloadInfo(
                            url = doneUrl,
                            filePath = realPlayPath,
                            type = DownloadType.DOWNLOADED,
                            fileSize = fileSize,
                            recordSize = 0L
                        )
                    )
                }
            }

            // A FAILED record is ignored by both lookups in getOrDownloadVideo, so the next call
            // starts a fresh download.
            override fun onDownloadError(mediaInfo: TXVodDownloadMediaInfo?, errorCode: Int, msg: String?) {
                val failedUrl = mediaInfo?.url ?: url
                activeDownloads.remove(failedUrl)
                AppLogger.e(TAG, "下载失败: $failedUrl, error=$errorCode, reason=$msg")
                // 只标记失败状态
                saveToCache(
                    appContext,
                    VideoDownloadInfo(
                        url = failedUrl,
                        filePath = "",
                        type = DownloadType.FAILED
                    )
                )
            }

            override fun hlsKeyVerify(mediaInfo: TXVodDownloadMediaInfo?, url: String?, data: ByteArray): Int {
                return 0
            }
        })

        // 开始下载：不手动指定目标目录
        manager.startDownloadUrl(url, "")
    }

    /**
     * 获取缓存记录列表
     */
    fun getCachedVideos(context: Context): List<VideoDownloadInfo> {
        val appContext = context.applicationContext
        return loadCache(appContext)
    }

    /**
     * 解析腾讯 SDK 返回的 playPath，拼上 txPlayFile 下的子目录 + 文件名
     *
     * 拼接结果: txPlayFile/{子目录}/{文件名}/{文件名}
     *
     * @param rawPath playPath 原始路径
     * @return 完整的可播放路径
     */
    fun resolveLocalPlayPath(rawPath: String): String {
        // 去掉路径中的查询参数
        val cleanPath = rawPath.substringBefore("?")

        // 提取文件名（最后一段）
        val fileName = cleanPath.substringAfterLast("/")

        // 查找 txPlayFile 目录下的子目录
        val txPlayDir = cleanPath.substringBefore(TX_PLAY_DIR_NAME) + TX_PLAY_DIR_NAME
        // If the path has no txPlayFile segment, substringBefore returns the whole path, so this
        // names a non-existent sibling and listFiles returns null.
        val txPlayDirFile = File(txPlayDir)

        // 取包含该文件的子目录
        val timestampDir = txPlayDirFile.listFiles()
            ?.firstOrNull { it.isDirectory && File(it, "$fileName/$fileName").exists() }
            ?.name

        // Example: ".../files/txPlayFile/a/v.m3u8?t=1" with a subdirectory "d1" gives
        // ".../files/txPlayFile/d1/v.m3u8/v.m3u8". Only a subdirectory that holds the file is
        // chosen.
        return if (timestampDir != null) {
            // 完整路径: txPlayFile/{子目录}/{文件名}/{文件名}
            "$txPlayDir/$timestampDir/$fileName/$fileName"
        } else {
            // 回退：原路径是文件则直接使用，否则拼文件名
            if (File(cleanPath).isFile) cleanPath else "$cleanPath/$fileName"
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 确保下载目录存在
     */
    private fun ensureDownloadDir(context: Context): File {
        // The mkdirs result is not checked; a failure surfaces later when the SDK or listFiles
        // finds no directory.
        val dir = File(context.filesDir, TX_PLAY_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 强制执行目录最大容量限制
     * 超过 200MB 时，递归统计目录总大小，按时间顺序删除最早下载文件所在的目录
     */
    private fun enforceMaxDirSize(context: Context, downloadDir: File) {
        // Eviction goes oldest timestamp first among DOWNLOADED records that have a path. Example:
        // a total of 230 MB with the oldest entry's directory at 40 MB leaves 190 MB, so the loop
        // stops after one deletion.
        val totalSize = calculateDirSize(downloadDir)
        if (totalSize <= MAX_DIR_SIZE_BYTES) return

        AppLogger.i(TAG, "下载目录超过 200MB (${totalSize / 1024 / 1024}MB)，开始清理最早文件")

        // This snapshot is read once; records removed in the loop are dropped from the file but
        // still appear in it.
        val cacheList = loadCache(context)
        val completedEntries = cacheList
            .filter { it.filePath.isNotEmpty() && it.type == DownloadType.DOWNLOADED }
            .sortedBy { it.timestamp }

        var remainingSize = totalSize
        for (entry in completedEntries) {
            if (remainingSize <= MAX_DIR_SIZE_BYTES) break

            val fileToDelete = File(entry.filePath)
            // A record whose file is gone is removed without lowering remainingSize.
            if (!fileToDelete.exists()) {
                removeCacheEntry(context, entry.url)
                continue
            }

            // 找出该视频文件所在的目录，整个删掉
            val nestedDir = fileToDelete.parentFile
            // A file sitting directly in downloadDir is never deleted and does not lower
            // remainingSize, so the loop moves to the next entry.
            if (nestedDir != null && nestedDir != downloadDir && nestedDir.exists()) {
                val dirSize = calculateDirSize(nestedDir)
                // 收集该目录下所有缓存记录的 URL，一并清理
                val urlsToClean = cacheList
                    .filter { it.filePath.startsWith(nestedDir.absolutePath) }
                    .map { it.url }
                nestedDir.deleteRecursively()
                remainingSize -= dirSize
                // 去除整个目录对应的缓存记录
                urlsToClean.forEach { removeCacheEntry(context, it) }
                AppLogger.i(TAG, "已清理最早下载文件所在目录: ${nestedDir.name}, 释放 ${dirSize / 1024}KB, 移除 ${urlsToClean.size} 条缓存")
            }
        }
    }

    /**
     * 递归统计目录总大小（含所有子文件和子目录）
     */
    private fun calculateDirSize(dir: File): Long {
        // A missing or unreadable directory yields a null listing and counts as 0 bytes.
        var size = 0L
        dir.listFiles()?.forEach { file ->
            size += if (file.isDirectory) {
                calculateDirSize(file)
            } else {
                file.length()
            }
        }
        return size
    }

    // ==================== JSON 缓存管理 ====================

    /**
     * 缓存文件路径
     */
    private fun getCacheFile(context: Context): File {
        return File(context.filesDir, CACHE_FILE_NAME)
    }

    /**
     * 查找缓存文件路径
     */
    private fun findCachedFilePath(context: Context, url: String): String? {
        val cacheList = loadCache(context)
        // saveToCache keeps at most one record per URL, so the first match is the only one.
        return cacheList.find { it.url == url && it.type == DownloadType.DOWNLOADED }?.filePath
    }

    /**
     * 写入/更新缓存记录
     */
    @Synchronized
    private fun saveToCache(context: Context, videoInfo: VideoDownloadInfo) {
        val cacheList = loadCache(context).toMutableList()
        // 移除同 URL 的旧记录
        cacheList.removeAll { it.url == videoInfo.url }
        cacheList.add(videoInfo)
        writeCacheJson(context, cacheList)
    }

    /**
     * 移除缓存记录
     */
    @Synchronized
    private fun removeCacheEntry(context: Context, url: String) {
        val cacheList = loadCache(context).toMutableList()
        cacheList.removeAll { it.url == url }
        writeCacheJson(context, cacheList)
    }

    /**
     * 读取缓存列表
     */
    @Synchronized
    private fun loadCache(context: Context): List<VideoDownloadInfo> {
        // A missing file gives an empty list; a parse failure is logged and also gives an empty
        // list, so the next save rewrites the file with only the new record.
        val cacheFile = getCacheFile(context)
        if (!cacheFile.exists()) return emptyList()

        return try {
            val jsonString = cacheFile.readText()
            val jsonArray = JSONArray(jsonString)
            val result = mutableListOf<VideoDownloadInfo>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                result.add(
                    VideoDownloadInfo(
                        url = obj.getString("url"),
                        filePath = obj.optString("filePath", ""),
                        type = obj.optInt("type", DownloadType.DOWNLOADED),
                        timestamp = obj.optLong("timestamp", 0),
                        fileSize = obj.optLong("fileSize", 0),
                        recordSize = obj.optLong("recordSize", 0)
                    )
                )
            }
            result
        } catch (e: Exception) {
            AppLogger.e(TAG, "读取下载缓存失败", e)
            emptyList()
        }
    }

    /**
     * 写入缓存列表到 JSON 文件
     */
    private fun writeCacheJson(context: Context, cacheList: List<VideoDownloadInfo>) {
        // The whole array is rewritten each time; errors are logged and not rethrown, so callers
        // carry on as if the write succeeded.
        val cacheFile = getCacheFile(context)
        try {
            val jsonArray = JSONArray()
            cacheList.forEach { entry ->
                val obj = JSONObject().apply {
                    put("url", entry.url)
                    put("filePath", entry.filePath)
                    put("type", entry.type)
                    put("timestamp", entry.timestamp)
                    put("fileSize", entry.fileSize)
                    put("recordSize", entry.recordSize)
                }
                jsonArray.put(obj)
            }
            cacheFile.writeText(jsonArray.toString())
        } catch (e: Exception) {
            AppLogger.e(TAG, "写入下载缓存目录失败", e)
        }
    }

    // ==================== 数据类 ====================

    data class VideoDownloadInfo(
        val url: String,
        val filePath: String,
        val type: Int,
        val timestamp: Long = System.currentTimeMillis(),
        val fileSize: Long = 0L,
        val recordSize: Long = 0L  //下载中记录的文件大小，用于判断下载是否卡住
    )
}
