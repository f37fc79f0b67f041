/*
 * Publishes a local directory tree to an SVN repository through SVNKit. releasePackage drives it:
 * if the package path is not a directory on the server, the local tree is imported as a new path;
 * otherwise HEAD is checked out into a timestamped temporary working copy, copyAndChange mirrors
 * the local tree into it by copying, adding and scheduling deletes, the result is committed, and
 * the working copy is removed. Every operation uses the one SVNClientManager built in the
 * constructor, so all share its URL and credentials.
 */
package com.fentavio.svn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.tmatesoft.svn.core.SVNCommitInfo;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class SVNmanager {

	// 包的svn地址
	private String url = "http://code.taobao.org/svn";
	/**
	 * Default credentials, kept when the constructor receives a blank value.
	 */
	private String uname = "svnuser";
	private String pwd = "<password>";

	/**
	 * Created once per instance; the update, commit, working-copy and status clients all come from
	 * it.
	 */
	private SVNClientManager svnclientManager;

	/**
	 * Null, empty or whitespace arguments keep the field defaults, so new SVNmanager(null, null,
	 * null) uses every default.
	 */
	public SVNmanager(String url, String uname, String pwd) {
		if (StringUtils.isNotBlank(url)) {
			this.url = url;
		}
		if (StringUtils.isNotBlank(uname)) {
			this.uname = uname;
		}
		if (StringUtils.isNotBlank(pwd)) {
			this.pwd = pwd;
		}
		// 为svn://和http(s)://协议初始化库
		SVNRepositoryFactoryImpl.setup();
		DAVRepositoryFactory.setup();

		// Built after the factory setup so its clients can open both svn and http(s) repositories.
		svnclientManager = SVNClientManager
				.newInstance(
						SVNWCUtil.createDefaultOptions(false),
						this.uname, this.pwd);
	}

	/**
	 * 从svn 拉取包
	 * 
	 * @return checked out version
	 * @throws SVNException
	 */
	public long checkOutPackage(String localdir, String packageName)
			throws SVNException {
		SVNUpdateClient client = svnclientManager.getUpdateClient();
		// Externals are skipped, so only the package's own tree is fetched.
		client.setIgnoreExternals(true);
		File dest = new File(localdir);
		// The package URL is the base url plus "/" plus packageName; parseURIEncoded expects
		// packageName to be URI-encoded already.
		SVNURL repositoryURL = SVNURL.parseURIEncoded(url + "/" + packageName);

		// HEAD serves as both peg and operative revision at infinite depth; the returned value is
		// the revision actually checked out.
		return client.doCheckout(repositoryURL, dest, SVNRevision.HEAD,
				SVNRevision.HEAD, SVNDepth.INFINITY, false);
	}

	/**
	 * 将本地文件导入到svn
	 * 
	 * @return new version
	 * @throws SVNException
	 */
	public long importPackage(String localsource, String packageName)
			throws SVNException {
		File src = new File(localsource);
		SVNCommitClient client = svnclientManager.getCommitClient();
		SVNURL repositoryURL = SVNURL.parseURIEncoded(url + "/" + packageName);

		// The whole local tree is imported under the fixed message "create", so the message passed
		// to releasePackage is not used on this path.
		SVNCommitInfo info = client.doImport(src, repositoryURL, "create",
				null, false, false, SVNDepth.INFINITY);
		return info.getNewRevision();
	}

	/**
	 * 拷贝并提交
	 * @return new version
	 * @throws SVNException
	 */
	public long copyAndCommit(String sourcePath, String targetPath,
			String message) throws SVNException {
		SVNWCClient wcClient = svnclientManager.getWCClient();
		// The working copy must already be checked out at targetPath; this changes it on disk and
		// schedules adds and deletes before the commit below.
		copyAndChange(wcClient, new File(sourcePath), new File(targetPath));

		// 提交
		SVNCommitClient commitClient = svnclientManager.getCommitClient();
		// The status walk only prints each entry as "status:path" to stdout and does not change
		// what is committed.
		svnclientManager.getStatusClient().doStatus(new File(targetPath),
				SVNRevision.HEAD, SVNDepth.INFINITY, false, false, true, true,
				new ISVNStatusHandler() {
					@Override
					public void handleStatus(SVNStatus status)
							throws SVNException {
						System.out.println(status.getNodeStatus().toString()
								+ ":" + status.getFile().getAbsolutePath());

					}

				}, null);

		// Commits the working-copy root at infinite depth with the caller's message and returns
		// the new revision.
		SVNCommitInfo info = commitClient.doCommit(
				new File[] { new File(targetPath) }, false, message, null,
				null, false, true, SVNDepth.INFINITY);
		return info.getNewRevision();
	}

	/**
	 * svn 上包是否存在
	 * @throws SVNException
	 */
	public boolean isPackageExist(String packageName) throws SVNException {
		// The session opens at the base url, and packageName is resolved relative to it; revision
		// -1 asks for the latest revision.
		SVNURL repositoryURL = SVNURL.parseURIEncoded(url);
		SVNRepository repository = svnclientManager.createRepository(
				repositoryURL, false);
		try {
			SVNNodeKind kind = repository.checkPath(packageName, -1);

			// Only a directory counts, so a file or a missing path gives false.
			return SVNNodeKind.DIR.equals(kind);
		} finally {
			// The session is closed even when checkPath throws.
			repository.closeSession();
		}
	}

	/**
	 * 发布包到svn
	 * @return new version
	 * @throws SVNException
	 */
	public long releasePackage(String packageName, String localsource,
			String tmpDir, String message) throws SVNException {

		if (!isPackageExist(packageName)) {
			// 不存在就导入一个
			System.out.println("包不存在，import一个新的");
			return importPackage(localsource, packageName);
		}

		// 1、拉取
		String workDirPath = tmpDir + File.separator + packageName + "-"
				+ System.currentTimeMillis();
		System.out.println("创建工作目录:" + workDirPath);
		File workDir = new File(workDirPath);
		try {
			long oldVersion = checkOutPackage(workDirPath, packageName);
			System.out.println("checkout version:" + oldVersion);
			// 2、拷贝文件和目录
			long commitVersion = copyAndCommit(localsource, workDirPath,
					message);
			System.out.println("commit version:" + commitVersion);
			return commitVersion;
		} finally {
			// The working copy is deleted whether checkout or commit succeeds or throws.
			deleteDir(workDir);
		}

	}
	
	public static long importPackageToSVN(String packageName, String localsource,
			String tmpDir, String message) throws SVNException{
		
		// Static shortcut that runs a release with all default settings.
		SVNmanager client=new SVNmanager(null, null, null);
		return client.releasePackage(packageName, localsource, tmpDir, message);
	}

	/**
	 * Copies with one transferTo call from position 0 for in.size() bytes; FileOutputStream
	 * creates or truncates target, and any IOException is rethrown as IllegalStateException.
	 */
	public void copyFile(File source, File target) {
		FileInputStream finput = null;
		FileOutputStream foutput = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			finput = new FileInputStream(source);
			foutput = new FileOutputStream(target);

			in = finput.getChannel();
			out = foutput.getChannel();
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			throw new IllegalStateException("error to copy file", e);
		} finally {
			// Errors while closing are only printed, so they never replace the copy's outcome.
			try {
				if (finput != null) {
					finput.close();
				}
				if (in != null) {
					in.close();
				}
				if (foutput != null) {
					foutput.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Makes target mirror source recursively: files are overwritten, new entries are scheduled for
	 * add, a file/directory clash is deleted and re-added, and target children with no namesake in
	 * source are scheduled for delete. target must be a listable directory inside a working copy.
	 */
	public void copyAndChange(SVNWCClient wcClient, File source, File target)
			throws SVNException {
		if (source.exists() && source.isDirectory()) {
			// 删除多余的文件
			Map<String, File> targetMap = new HashMap<String, File>();
			for (File file : target.listFiles()) {
				targetMap.put(file.getName(), file);
			}

			for (File file : source.listFiles()) {
				targetMap.remove(file.getName());

				File targetFile = new File(target.getAbsolutePath()
						+ File.separator + file.getName());
				if (file.isFile()) {
					// add is set only when the target entry is missing or was a directory; an
					// existing file is overwritten and stays versioned.
					boolean add = false;
					if (!targetFile.exists()) {
						add = true;
					}
					if (targetFile.isDirectory()) {
						// Scheduled delete that also removes the directory from disk, so the file
						// copy can take its name.
						wcClient.doDelete(targetFile, true, true, false);
						System.out.println("删除目录:" + targetFile.getAbsolutePath());
						add = true;
					}
					copyFile(file, targetFile);
					if (add) {
						wcClient.doAdd(targetFile, true, false, false,
								SVNDepth.INFINITY, true, true, true);
						System.out.println("添加文件:" + targetFile.getAbsolutePath());
					}
				} else {
					boolean mk = false;
					if (!targetFile.exists()) {
						mk = true;
					}
					if (targetFile.isFile()) {
						wcClient.doDelete(targetFile, true, true, false);
						System.out.println("删除文件:" + targetFile.getAbsolutePath());
						mk = true;
					}
					if (mk) {
						// The directory is created on disk before the add is scheduled; its
						// contents come from the recursive call.
						targetFile.mkdir();
						wcClient.doAdd(targetFile, true, false, false,
								SVNDepth.INFINITY, true, true, true);
						System.out.println("添加目录:" + targetFile.getAbsolutePath());
					}

					copyAndChange(wcClient, file, targetFile);
				}

			}

			for (File file : targetMap.values()) {
				// The working copy's .svn administrative directory is kept even when source has no
				// entry of that name.
				if (".svn".equals(file.getName())) {
					continue;
				}
				wcClient.doDelete(file, true, true, false);
				System.out.println("删除文件:" + file.getAbsolutePath());
			}
		} else {
			throw new IllegalArgumentException("source or target are not dir");
		}
	}

	/**
	 * Deletes depth-first, children before parent, so each directory is empty when it is deleted;
	 * null or missing input returns at once, and failed deletes are not reported.
	 */
	public void deleteDir(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				deleteDir(f);
			}
		}
		file.delete();
	}
}
