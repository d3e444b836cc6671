/*
 * Manages capacity slot numbers on one circular doubly linked ring held in the next and prev
 * arrays. The used slots are the size slots reached by following next from head, and tail is the
 * first free slot after them. acquire and release keep that run unbroken by moving head and tail,
 * or by splicing single slots with unlink and linkBefore. Walking getNext from getHead therefore
 * visits used slots in ring order.
 */
package app.media;

//索引池(用于管理所有精灵索引号,方便遍历精灵,进行优先级绘制 )
public class IndexPool
{
    public static final byte SELECT_HEAD = 0; //选择头
    public static final byte SELECT_TAIL = 1; //选择尾
    short head; //头索引
    short tail; //尾索引
    short size; //使用索引数量
    short capacity; //索引储量
    //保存了索引与索引之间的邻近关系,要想遍历索引,就按此遍历,而不是按索引的顺序
    short[] next; //下一索引号
    short[] prev; //前一索引号
        
    public void clear()
    {
        head = 0;
        tail = 0;
        size = 0;
        next = null;
        prev = null;
    }
    
    
    //构造
    public IndexPool(short capacity)
    {
        this.capacity = capacity;
        next = new short[capacity];
        prev = new short[capacity];
        //初始化
        head = 0;
        tail = 0;
        size = 0;
        // Builds the ring 0 → 1 → … → capacity - 1 → 0 with every slot free. Capacity 4 gives next
        // {1, 2, 3, 0} and prev {3, 0, 1, 2}, and capacity must be at least 2 for these writes to
        // stay in range.
        next[0] = 1;
        prev[0] = (short) (this.capacity - 1);
        next[this.capacity - 1] = 0;
        prev[this.capacity - 1] = (short) (this.capacity - 2);
        for (int i = 1; i < this.capacity - 1; i++)
        {
            next[i] = (short) (i + 1);
            prev[i] = (short) (i - 1);
        }
    }
        
    //返回最尾索引
    public short getTail()
    {
        return tail;
    }
    
    //返回最头索引
    public short getHead()
    {
        return head;
    }
    
    //返回最大可使用数
    public short getCapacity()
    {
        return capacity;
    }
    
    //返回已使用索引数量
    public short getSize()
    {
        return size;
    }
    
    //获取前驱元素数
    public short getPrev(int index)
    {
        if (Logger.logIf(index >= capacity || index < 0, "索引越界 " + index + "/" + this.capacity))
        {
            return -1;
        }
        return prev[index];
    }
    
    //获取后继元素数
    public short getNext(int index)
    {
        if (Logger.logIf(index >= capacity || index < 0, "索引越界 " + index + "/" + this.capacity))
        {
            return -1;
        }
        return next[index];
    }
    
    //返回指定索引记录的实际索引数
    public short getAt(int index)
    {
        if (Logger.logIf(index >= capacity || index < 0, "索引越界 " + index + "/" + capacity))
        {
            return -1;
        }
        // Follows next links from head, so index i is the i-th used slot in ring order. An index
        // at or past size logs and returns tail.
        int i = 0;
        short current = getHead();
        while(i < size)
        {
            if (index == i)
            {
                return current;
            }
            ++i;
            current = getNext(current);
        }
        Logger.log("超出使用范围:" + size + "/" + capacity);
        return this.tail;
    }
    
    //重置
    public void rewind()
    {
        tail = head;
        size = 0;
    }
    
    //获取尽头索引
    public short acquireEnd(byte end)
    {
        // When the run is not empty, SELECT_HEAD makes the free slot before head the new head; any
        // other value takes tail and extends the run at its end.
        return end == SELECT_HEAD ? acquire(head) : acquire(tail);
    }
    
    //释放索引
    public void release(short index)
    {
        if (Logger.logIf(size <= 0, "使用量为0:mUseCount==0"))
        {
            return;
        }
        //索引越界
        if (Logger.logIf(index >= capacity || index < 0, "索引越界 " + index + "/" + this.capacity))
        {
            return;
        }
        //释放头元素
        if (index == this.head)
        {
            // The old head becomes the last free slot, just before the new head.
            this.head = this.next[head];
        }
        //释放尾索引的前一个元素
        else if(index == this.prev[tail])
        {
            this.tail = index;
        }
        else
        {
            //释放到中元素
            unlink(index);
            //移动索引到尾索引之前
            linkBefore(index, tail);
            tail = index;
        }
        //使用量减一
        --size;
    }
        
    //卸载元素
    void unlink(int index)
    {
        next[prev[index]] = next[index];
        prev[next[index]] = prev[index];
    }
        
    //把节点插入到指定位置之前
    void linkBefore(int index, int pos)
    {
        //节点的前驱指向指定位置的前驱
        prev[index] = prev[pos];
        //节点的后继指向指定位置
        next[index] = (short) pos;
        //前驱的后继指向该节点
        this.next[prev[index]] = (short) index;
        //后继的前驱指向该节点
        this.prev[next[index]] = (short) index;
    }
    
    //指定一个索引
    public short acquire(int index)
    {
        //容量满了
        if (Logger.logIf(size == capacity, "容量满了:" + size + "/" + capacity))
        {
            return -1;
        }
        //指定索引越界
        if (Logger.logIf(index >= capacity || index < 0, "索引越界 " + index + "/" + capacity))
        {
            return 0;
        }
        short newIndex;
        // The tail case hands out the first free slot and moves tail on. The head case makes the
        // free slot before head the new head. Any other index takes the tail slot and splices it
        // in just before index. A full pool returns -1, and an out-of-range index returns 0.
        if (tail == index)
        {
            //直接取出
            newIndex = tail;
            tail = next[tail];
        }
        //选中头
        else if(head == index)
        {
            head = prev[head];
            newIndex = head;
        }
        else
        {
            //内部索引且未使用
            short linked = tail;
            tail = next[tail];
            unlink(linked);
            //插入到指定索引之前
            linkBefore(linked, index);
            newIndex = linked;
        }
        ++size;
        return newIndex;
    }
}
