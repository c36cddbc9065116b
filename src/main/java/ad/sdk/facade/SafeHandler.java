/*
 * Posts delayed Runnables through a Handler, but the message queue only receives a Task that
 * refers to each Runnable weakly. What keeps each wrapped Runnable reachable is a Node in a doubly
 * linked list that hangs off a sentinel head, and all nodes share one lock. A Task unlinks its own
 * node just before running. removeCallbacks unlinks the node and also removes the matching Task
 * from the queue, after which this class no longer holds the Runnable.
 */
package ad.sdk.facade;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 安全Handler封装类
 * 以弱引用包装Runnable，避免Handler持有任务导致的内存泄漏
 */
public class SafeHandler {
    /** 用于投递任务的Handler，绑定创建线程的Looper */
    public final CallbackHandler handler = new CallbackHandler();
    /** 可重入锁，保证多线程环境下的线程安全 */
    public Lock lock = new ReentrantLock();

    /**
     * 链表头节点
     * 存储待执行的Runnable任务节点
     */
    @VisibleForTesting
    public final Node list = new Node(lock, null);

    /**
     * 移除指定的Runnable任务
     *
     * @param runnable 要移除的任务
     */
    public final void removeCallbacks(Runnable runnable) {
        // Unlinks the most recently posted node whose Runnable is the identical object, because
        // append inserts right after the head. If the same Runnable was posted twice, one call
        // removes only the newest post and the older one still runs.
        Task task = list.removeMatching(runnable);
        if (task != null) {
            // The queue holds the Task, not the Runnable, so the Task returned from the list is
            // what Handler.removeCallbacks must receive to match by identity.
            handler.removeCallbacks(task);
        }
    }

    /**
     * 安全延时执行Runnable任务
     * 自动进行弱引用管理，防止内存泄漏
     *
     * @param runnable    要执行的延迟任务
     * @param delayMillis 延迟时间，单位毫秒
     * @return true表示消息加入队列成功，false表示失败
     */
    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrapRunnable(runnable), delayMillis);
    }

    /**
     * 包装Runnable为安全任务
     * 创建链表节点并添加到待执行列表中
     *
     * @param runnable 原始Runnable任务
     * @return 包装后的Task任务
     */
    @NonNull
    public final Task wrapRunnable(@NonNull Runnable runnable) {
        Objects.requireNonNull(runnable, "Runnable can't be null");
        // The node shares the head's lock so both guard the same links. The node's runnable field
        // is what keeps the Runnable reachable from this class.
        Node node = new Node(lock, runnable);
        // The node is appended before the post, so the list already holds the Runnable when the
        // message is queued, even if the Task fires at once.
        list.append(node);
        return node.task;
    }

    /**
     * 自定义Handler，消息委托给弱引用的Callback处理
     * Runnable执行在包装Task中处理
     */
    public static class CallbackHandler extends Handler {
        /** 弱引用Callback，避免内存泄漏 */
        public final WeakReference<Callback> callbackRef = null;

        @Override
        public void handleMessage(@NonNull Message msg) {
            // 检查callback引用是否有效
            if (callbackRef == null) {
                return;
            }
            Handler.Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }
            // 委托给原始Callback处理消息
            callback.handleMessage(msg);
        }
    }

    /**
     * 包装后的Task任务
     * 管理Runnable和对应Node的绑定关系
     * 使用弱引用防止任务对象本身造成内存泄漏
     */
    public static class Task implements Runnable {
        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<Node> nodeRef;

        public Task(WeakReference<Runnable> runnableRef, WeakReference<Node> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable runnable = runnableRef.get();
            // Both references are read before unlinking; the local variable keeps the Runnable
            // reachable for this call even after its node leaves the list.
            Node node = nodeRef.get();
            // 执行前先尝试从列表中移除节点，释放内存
            if (node != null) {
                // Unlinking before running drops the list's hold first, so the node is gone even
                // if run throws. A second unlink does nothing, since prev and next are already
                // null.
                node.unlink();
            }
            // 如果runnable已被回收，则不执行
            if (runnable != null) {
                runnable.run();
            }
        }
    }


    /**
     * 任务节点类
     * 使用双向链表管理Runnable任务，每个节点绑定一个Task
     * 支持线程安全的添加、删除操作
     */
    public static class Node {
        @NonNull
        public final Runnable runnable;
        @NonNull public Lock lock;
        @Nullable public Node next;
        @Nullable public Node prev;
        @NonNull public final Task task;

        /**
         * The head sentinel is built with a null Runnable despite the annotation. removeMatching
         * starts after the head, so the head is never compared.
         */
        public Node(@NonNull Lock lock, @NonNull Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            // The Task refers to its node and Runnable only weakly, so a Task still in the message
            // queue does not keep either alive once the node is off the list.
            this.task = new Task(new WeakReference<>(runnable), new WeakReference<>(this));
        }

        /**
         * 从链表中解除自身引用
         * 将前后节点的指针重新连接，确保自身不再被链表引用
         *
         * @return 当前节点关联的Task
         */
        public Task unlink() {
            // Every node of one SafeHandler shares this lock instance, so unlink is serialized
            // against append and removeMatching on the head.
            lock.lock();
            try {
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }

        /**
         * 在链表中查找并移除指定的Runnable节点
         *
         * @param runnable 要移除的Runnable
         * @return 对应的Task如果找到，否则null
         */
        @Nullable public Task removeMatching(Runnable runnable) {
            lock.lock();
            try {
                Node n = next;
                while (n != null) {
                    if (n.runnable == runnable) {
                        // unlink takes the lock again while it is already held; this works because
                        // ReentrantLock lets the owning thread reacquire it.
                        return n.unlink();
                    }
                    n = n.next;
                }
            } finally {
                lock.unlock();
            }
            return null;
        }

        /**
         * 将指定节点插入到当前节点之后
         * 更新前后节点的指针关系
         *
         * @param node 要插入的节点
         */
        public void append(@NonNull Node node) {
            lock.lock();
            try {
                // Inserts directly after this node, so when called on the head the newest node
                // comes first, and each insert takes constant time.
                if (next != null) {
                    next.prev = node;
                }
                node.next = next;
                next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }
    }
}
