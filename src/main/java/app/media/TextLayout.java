/*
 * Lays out text with # style commands into lines wrapped to a pixel width, groups the lines into
 * pages, and draws either one page at a time or all of the text scrolling through a clipped box.
 * init must run first, because metrics, the digit palette, the #t gap and lineHeight are static
 * and shared. setText runs computePages, which lays the text out twice without a canvas: once to
 * count lines, then to store each page's start position and styles in lineStates. layout draws the
 * current page from its stored start, while paint ignores pages and scrolls by scrollY.
 */
package app.media;

//文字自适应排版工具类
public class TextLayout
{
    //文字格式控制字符
    private static char[] commandChars = {'c','u','b','s','n','t','r'};
    //调色板
    private static int[] presetColors = {0xFF0000, 0x00FF00, 0x0000FF, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0xf0f0f0, 0xFFFFFF, 0x000000};
    //彩色数字调色板
    private static int[] digitColors;
    //字间距
    private static int charGap = 0;
    //行高
    private static int lineHeight = 0;
    
    
    //布局信息
    private final byte modeNone = 0; //无对齐
    private final byte modeLeft = 1; //居左对齐
    private final byte modeCenter = 2; //居中对齐
    private final byte modeRight = 3; //居右对齐
    private final byte modeFull = 4; //分散居中
    
    //记录文本行信息
    private int[][] lineStates;
    /**
     * Next row of lineStates to write. Row k holds the start of page k + 2, since page 1 starts at
     * 0.
     */
    private int lineIndex = 0; //当前记录索引
    /**
     * True only inside computePages: overflow then never stops layout, restoreLine is skipped and
     * recordLine may write lineStates.
     */
    private boolean measuring = true; //记录模式
    //文本行数
    private int totalLines = 0;
    //当前排版行号
    private int lineCount = 0;
    //翻页索引号（当前页第一行的索引号）
    private int scrollOffset = 0;
    //每页行数
    private int linesPerPage = 0;
    //总页数
    private int pageCount = 0;
    //当前页号
    private int currentPage = 0;
    //待排版文本（未排版）或  排版完的文本
    private char[] text = null;
    //当前文本原点坐标
    private int originX = 0;
    /**
     * Top of the current line. prepareLayout sets it to y + scrollY, each newLine adds lineHeight,
     * and newLine compares it with clipY + viewHeight to find the page end.
     */
    private int cursorY = 0;
    //文本宽度
    private int maxWidth = 0;
    //可视高度
    private int viewHeight = 0;
    //颜色等属性
    private int clipX = 0; //绘图剪切
    private int clipY = 0;
    private int colorIndex = 0; //粗体渐变颜色索引号
    private int defaultColor = 0xffffff; //默认前景色
    private int currentColor = 0xffffff;  //当前颜色
    private int lineWidth = 0; //已用行宽
    private boolean underline = false; //下划线模式
    private boolean bold = false; //加粗模式
    private boolean highlight = false; //高亮模式
    private int fgColor = 0x000000; //高亮颜色
    private int bgColor = 0x000000;
    //当前文字
    private String word = "";
    private boolean overflow = false; //分页换行
    
    //逐字显示模式
    private boolean revealByChar = false; //是否逐字显示
    /**
     * Exclusive end of the characters layout scans. In reveal mode it grows by one per call,
     * counting markup characters too, and isDone treats text.length as finished.
     */
    private int parseLimit = 0; //排版限制字符位
    private byte lastPage = -1; //已处理的页号
    private boolean pageFull = false; //当前页排版完成
    
    //滚动相关
    private int drawCount = 0; //绘制帧数，用来延迟滚动
    private int scrollY = 0;//动态滚动偏移
    private boolean wrapped = false;//翻页回卷
    private static TextMetrics metrics;//文字尺寸管理
    
    //初始化字体
    public static void init(TextMetrics font, int[] numcolors)
    {
        metrics = font;
        digitColors = numcolors;
        charGap = font.cjkWidth;
        lineHeight = font.lineHeight;
    }
    
    //回收文字字体 
    public static void release()
    {
        metrics = null;
        digitColors = null;
        charGap = 0;
        lineHeight = 0;
    }
    
    //释放排版数据
    public void clearLayout()
    {
        if (this.lineStates != null)
        {
            for (int i = 0; i < this.lineStates.length; i++)
            {
                if (this.lineStates[i] != null)
                {
                    this.lineStates[i] = null;
                }
            }
            this.lineStates = null;
        }
        this.text = null;
    }
    
    //排版
    public boolean setText(String src, int width, int height, boolean isDynamic, int startScrollY)
    {
        // Text already loaded must be dropped with clearLayout or reset first; otherwise the old
        // layout stays and the call returns false.
        if (this.text != null)
        {
            return false;
        }
        try
        {
            text = src.toCharArray();
            maxWidth = width;
            viewHeight = height / lineHeight * lineHeight;
            revealByChar = isDynamic;
            lastPage = -1;
            parseLimit = 0;
            pageFull = false;
            scrollY = startScrollY;
            drawCount = 0;
            wrapped = false;
            // Exceptions from measuring land in the catch, which unloads the text and returns
            // false. A height below one line, for instance, makes linesPerPage 0, and the page
            // count then divides by zero.
            computePages();
            return true;
        }
        catch (Exception e)
        {
            text = null;
            return false;
        }
    }
    
    public void reset()
    {
        text = null;
        clipX = clipY = 0;
    }
    
    //文本绘制
    public void paint(GraphicsCanvas canvas, int x, int y, int scrollStep, int scrollThreshold, boolean ignoreWrap)
    {
        if (this.text == null)
        {
            return;
        }
        //设置文本剪切
        canvas.setClip(x ,y ,maxWidth, viewHeight);
        //排版前预处理
        prepareLayout(canvas, x, y);
        //按单个字符扫描排版
        for (int pos = 0; pos < text.length; pos++)
        {
            //格式控制字符
            if (text[pos] == '#')
            {
                // A # followed by a command letter consumes the command and its digit codes, and
                // scanning resumes after them; any other # falls through and is read as text.
                int newPos = handleCommand(pos + 1);
                if (newPos != -1)
                {
                    pos = newPos;
                    continue;
                }
            }
            else if (text[pos] == '\n')
            {
                newLine(pos, true);
                continue;
            }
            //越界判断
            if (pos > text.length - 1)
            {
                break;
            }
            pos = readWord(pos);
            //判断新行
            if (originX + lineWidth + metrics.measureString(word) + 1 > originX + maxWidth)
            {
                // This runs when lineWidth plus the word width plus its 1-pixel gap passes
                // maxWidth: maxWidth 100, lineWidth 80 and a 20-pixel word give 101, so the word
                // starts the next line.
                newLine(pos, false);
            }
            //可见才能绘制
            if ((cursorY + lineHeight >= clipY) && (cursorY <= clipY + viewHeight))
            {
                // Words lying wholly above or below the box are not drawn, but every line still
                // advances cursorY.
                drawWord(canvas);
            }
            // Each word is followed by a 1-pixel gap; a space only ends a word in readWord and is
            // not drawn.
            lineWidth = lineWidth + metrics.measureString(word) + 1;
            word = "";
        }
        //已回卷且未强制继续，暂停滚动
        if ((!ignoreWrap) && wrapped)
        {
            return;
        }
        //延迟若干帧后开始滚动
        if (scrollStep != 0 && drawCount > scrollThreshold)
        {
            // drawCount counts paint calls since setText, so with scrollThreshold 10 the first
            // move happens on the twelfth call.
            scrollY += scrollStep;
            if (scrollStep < 0)
            {
                // Upward scrolling wraps once the whole block has passed above the box: 5 lines of
                // 16 pixels wrap at scrollY -80, and the text restarts at the box's bottom edge.
                if (scrollY < 0 && Math.abs(scrollY) >= totalLines * lineHeight)
                {
                    scrollY = viewHeight;
                    wrapped = true;
                }
            }
            else if (scrollStep > 0)
            {
                if (scrollY > 0 && scrollY > viewHeight)
                {
                    scrollY = -totalLines * lineHeight;
                    wrapped = true;
                }
            }
        }
        drawCount++;
        canvas.resetClip();
    }
    
    //描边的文字
    private void drawOutlined(GraphicsCanvas canvas, String text, int x, int y, int fg, int bg, int anchor)
    {
        //左上右下的偏移
        final int[][] outlineOffsets = {
        {-1, 0},   // 左
        { 0, -1},  // 上
        { 1, 0},   // 右
        { 0, 1}    // 下
        };
        //绘制背景描边
        canvas.setColor(bg);
        for(int i=0; i < outlineOffsets.length; i++){
            canvas.drawString(text, x + outlineOffsets[i][0], y + outlineOffsets[i][1], anchor);
        }
        //设置前景
        canvas.setColor(fg);
        canvas.drawString(text, x, y, anchor);
    }
    
    //获取文本排版状态
    public boolean isEmpty()
    {
        return this.text == null;
    }
    
    //返回文本总行数
    public int getTotalLines()
    {
        return this.totalLines;
    }
    
    //返回当前页的行偏移
    public int getScrollOffset()
    {
        return this.scrollOffset;
    }
    
    //返回每页行数
    public int getLinesPerPage()
    {
        return this.linesPerPage;
    }
    
    //返回总页数
    public int getPageCount()
    {
        return this.pageCount;
    }
    
    //返回当前页号
    public int getCurrentPage()
    {
        return this.currentPage;
    }
    
    //返回当前偏移
    public int getScrollY()
    {
        return this.scrollY;
    }
    
    //判断是否可以向下翻页
    public boolean canScrollDown()
    {
        return this.scrollOffset + this.linesPerPage < this.totalLines;
    }
    
    //判断是否可以向上翻页
    public boolean canScrollUp()
    {
        return this.scrollOffset > 0;
    }
    
    //强制排版 到下一页
    public void nextPage()
    {
        // A page that is still being revealed is completed by markEnd first, and only a finished
        // page advances. After the last page it returns to page 1, where reveal mode starts again
        // from character 0.
        if (isDone())
        {
            if (scrollOffset + linesPerPage < totalLines)
            {
                scrollOffset += linesPerPage;
                currentPage += 1;
            }
            else
            {
                scrollOffset = 0;
                currentPage = 1;
            }
        }
        else
        {
            markEnd();
        }
    }
    
    //返回是否到最后一页
    public boolean advancePage()
    {
        if (isDone())
        {
            if (scrollOffset + linesPerPage < totalLines)
            {
                scrollOffset += linesPerPage;
                currentPage += 1;
                return false;
            }
            return true;
        }
        markEnd();
        return false;
    }
    
    //翻到上页
    public void previousPage()
    {
        if (scrollOffset > 0)
        {
            scrollOffset -= linesPerPage;
            currentPage -= 1;
        }
        else if (scrollOffset == 0)
        {
            // From page 1 it jumps to the first line of the last page: 23 lines at 10 per page
            // give 20, while 20 lines give 20 and then 10.
            scrollOffset = (short)(totalLines / linesPerPage * linesPerPage);
            currentPage = pageCount;
            if (totalLines % linesPerPage == 0)
            {
                scrollOffset = scrollOffset - linesPerPage;
            }
        }
    }
    
    //检查排版是否完成
    private boolean isDone()
    {
        if (parseLimit == text.length)
        {
            return true;
        }
        return pageFull;
    }
    
    //结束排版
    private void markEnd()
    {
        parseLimit = text.length;
    }
    
    public boolean isWrapped()
    {
        return this.wrapped;
    }
    
    //排版预处理
    private void prepareLayout(GraphicsCanvas canvas, int x, int y)
    {
        lineCount = 1;
        // Each layout or paint call moves colorIndex through presetColors, with 8 wrapping to 0,
        // so bold words change color every frame.
        colorIndex = ++colorIndex > (presetColors.length - 1) ? 0 : colorIndex;
        underline = bold = highlight = false;
        lineWidth = 0;
        originX = x;
        cursorY = y + scrollY;
        word = "";
        overflow = false;
        if (canvas != null)
        {
            defaultColor = canvas.getColor();
            currentColor = defaultColor;
        }
        pageFull = false;
        if (clipX != x || clipY != y)
        {
            clipX = x;
            clipY = y;
        }
    }
    
    //逐字排版
    public void layout(GraphicsCanvas canvas, int x, int y)
    {
        boolean isDraw = canvas != null;
        if (this.text == null)
        {
            return;
        }
        prepareLayout(canvas, x, y);
        int start = 0;
        // From page 2 on, scanning starts at the page's recorded first character with its recorded
        // styles, so earlier pages are not replayed.
        int restoredPos = restoreLine();
        if (restoredPos != -1)
        {
            start = restoredPos;
        }
        if (measuring || !revealByChar)
        {
            parseLimit = text.length;
        }
        else
        {
            //新一轮排版，重置排版限制字符位
            if (currentPage == 1 && lastPage != currentPage)
            {
                lastPage = (byte)currentPage;
                parseLimit = 0;
            }
            if (parseLimit < text.length)
            {//每次可读字数+1
                parseLimit++;
            }
        }
        //按单个字符扫描排版
        for (int pos = start; pos < parseLimit; pos++)
        {
            //格式控制字符
            if (text[pos] == '#')
            {
                int newPos = handleCommand(pos + 1);
                if (newPos != -1)
                {
                    pos = newPos;
                    continue;
                }
            }
            else if (text[pos] == '\n')
            {
                newLine(pos, true);
                continue;
            }
            //越界判断
            if (pos > text.length - 1)
            {
                return;
            }
            // readWord is not bounded by parseLimit. In reveal mode an ASCII word therefore
            // appears whole once its first character is reached, while each character of 127 or
            // above appears on its own.
            pos = readWord(pos);
            //判断新行
            if (originX + lineWidth + metrics.measureString(word) + 1 > originX + maxWidth)
            {
                newLine(pos, false);
            }
            //超出边界
            if (overflow && !measuring)
            {
                return;
            }
            //无画布时只计算，不绘制
            if (isDraw)
            {
                drawWord(canvas);
            }
            lineWidth = lineWidth + metrics.measureString(word) + 1;
            word = "";
        }
    }
    
    //根据指定位置，读取当前的一个字词
    private int readWord(int pos)
    {
        //非汉字
        if (text[pos] < 127)
        {
            // Characters below 127 gather into one word until a character of 127 or above, a
            // space, # or newline. The word also ends when the next character plus a 1-pixel gap
            // would pass maxWidth. The returned pos is the word's last character, or the space or
            // text end just past it, which the caller's pos++ skips.
            int i;
            for (i = pos; i < text.length; i++)
            {
                //字符是汉字或空格，则表示当前词组结束
                if (text[i] >= 127 || text[i] == ' ' || (text[i] == '#') || (text[i] == '\n'))
                {
                    //汉字或换行符，回退一个字符
                    if (text[i] >= 127 || text[i] == '\n')
                    {
                        i--;
                    }
                    //若出现转义字符，判断是否是自定义格式化字符
                    else if (text[i] == '#' )
                    {
                        // A # before a command letter ends the word here, so the caller's loop
                        // runs the command; a # before anything else joins the word and ends it.
                        boolean isCommand = false;
                        if (i + 1 <= text.length - 1)
                        {
                            for (int c = 0; c < commandChars.length; c++)
                            {
                                if (text[i + 1] == commandChars[c])
                                {
                                    isCommand = true;
                                    break;
                                }
                            }
                        }
                        if (isCommand)
                        {
                            i--;
                            break;
                        }
                        else
                        {
                            word =  word + text[i];
                        }
                    }
                    break;
                }
                if (metrics.measureString(word) + metrics.measureString(text[i] + "") + 1 > maxWidth)
                {
                        i--;
                        break;
                }
                word = word + text[i];
            }
            pos = i;
        //字符是汉字
        }
        else
        {
            word = text[pos] + "";
        }
        return pos;
    }
    
    //处理格式控制字符
    private int handleCommand(int pos)
    {
        //格式控制字符是最后一个字符，按普通字符处理
        if (pos >= text.length)
        {
            return -1;
        }
        // Each case returns the index of the last character its command uses, so the caller's
        // pos++ resumes after it: #u returns the u, #c3 returns the 3 and #s12 returns the 2. An
        // unknown letter returns -1, and the # is read as text.
        switch (text[pos])
        {
            case 'c' :
                pos = setDigitColor(pos + 1);
                break;
            case 'u' :
                pos = toggleUnderline(pos);
                break;
            case 'b' :
                pos = toggleBold(pos);
                break;
            case 's' :
                pos = toggleHighlight(pos + 1);
                break;
            case 'n' :
                pos = resetStyle(pos);
                break;
            case 't' :
                pos = addGap(pos);
                break;
            case 'r' :
                pos = newLine(pos, true);
                break;
            default:
                pos = -1;
                break;
        }
        return pos;
    }
    
    //彩色数字：当前字符是0~9的数字
    private int setDigitColor(int pos)
    {
        //颜色码在文本末尾被截断时忽略
        if (pos < text.length)
        {
            // The character after #c is used as a digit that indexes digitColors, so #c3 selects
            // digitColors[3].
            currentColor = digitColors[text[pos] - '0'];
        }
        return pos;
    }
    
    //切换下划线
    private int toggleUnderline(int pos)
    {
        underline = !underline;
        return pos;
    }
    
    //渐变文字
    private int toggleBold(int pos)
    {
        bold = !bold;
        return pos;
    }
    
    //激活高亮
    private int toggleHighlight(int pos)
    {
        //颜色码在文本末尾被截断时不激活
        if (!highlight && pos + 1 < text.length)
        {
            // #s12 turns highlight on, with digitColors[1] for the text and digitColors[2] for the
            // outline. The next #s turns it off and still skips two characters.
            highlight = true;
            //获取前景色
            fgColor = digitColors[text[pos] - '0'];
            //获取背景色
            bgColor = digitColors[text[pos + 1] - '0'];
            pos++;
        }
        else
        {
            //关闭高亮色
            highlight = false;
            fgColor = bgColor = 0xFFFFFFFF;
            //跳过关闭码的两位颜色数字
            pos++;
        }
        return pos;
    }
    
    //重置所有效果
    private int resetStyle(int pos)
    {
        highlight = bold = underline  = false;
        fgColor = bgColor = 0xFFFFFFFF;
        currentColor = defaultColor;
        return pos;
    }
    
    //间隔控制
    private int addGap(int pos)
    {
        lineWidth += charGap + 1;
        return pos;
    }
    
    //换行排版
    private int newLine(int pos, boolean explicitBreak)
    {
        // An explicit break records pos + 1, the character after the newline or after the r of #r.
        // A wrap records pos, which recordLine moves back to the start of the pending word.
        lineWidth = 0;
        cursorY += lineHeight;
        lineCount++;
        if (explicitBreak)
        {
            recordLine(pos + 1);
        }
        else
        {
            recordLine(pos);
        }
        //长度超出画布区域
        if (cursorY + lineHeight > clipY + viewHeight)
        {
            overflow = true;
            pageFull = true;
        }
        return pos;
    }
    
    //绘制词汇
    private void drawWord(GraphicsCanvas canvas)
    {
        int color = currentColor;
        //加粗
        if (bold)
        {
            color = presetColors[colorIndex];
        }
        canvas.setColor(color);
        //高亮
        if (highlight)
        {
            drawOutlined(canvas, word, originX + lineWidth, cursorY, fgColor, bgColor, 0);
        }
        else
        {
            canvas.drawString(word, originX + lineWidth, cursorY, 0);
        }
        //下划线
        if (underline)
        {
            canvas.drawLine(originX + lineWidth, cursorY + lineHeight - 1, originX + lineWidth + metrics.measureString(word), cursorY + lineHeight - 1);
        }
    }
    
    //记录每行信息，供翻页时恢复排版数据
    //lineState:记录翻页时文本的格式状态，为文本恢复重排提供预备数据
    private void recordLine(int pos)
    {
        if (lineStates == null || !measuring)
        {
            return;
        }
        //判断本行是否是下一页的开头
        if ((lineCount - 1) % linesPerPage == 0)
        {
            if (word.length() > 0)
            {
                //行尾或空格前，不对最后一个字符进行处理
                if (pos == text.length || text[pos] == ' ')
                {
                    // In this case pos is the space or text end just past the word, so the whole
                    // length is subtracted; otherwise pos is the word's last character. For "abc"
                    // at 4 to 6 followed by a space at 7, the page starts at 4.
                    pos -= word.length();
                }
                //非行尾，撤回最后一个字符
                else
                {
                    //字符可能是自定义格式字符
                    pos -= (word.length() - 1);
                }
            }
            lineStates[lineIndex][0] = pos;
            lineStates[lineIndex][1] = currentColor;
            lineStates[lineIndex][2] = underline ? 1 : -1;
            lineStates[lineIndex][3] = bold ? 1 : -1;
            lineStates[lineIndex][4] = highlight ? fgColor : -1;
            lineStates[lineIndex][5] = highlight ? bgColor : -1;
            lineIndex++;
        }
    }
    
    //行状态恢复：需要在排版开始处调用
    private int restoreLine()
    {
        if (currentPage <= 1 || measuring)
        {
            return -1;
        }
        //当前页起始行的记录
        int stateIndex = currentPage - 2;
        currentColor = lineStates[stateIndex][1];
        underline = lineStates[stateIndex][2] == 1;
        bold = lineStates[stateIndex][3] == 1;
        //高亮颜色
        highlight = lineStates[stateIndex][4] != -1;
        fgColor = lineStates[stateIndex][4];
        bgColor = lineStates[stateIndex][5];
        //文字自适应，该页第一行
        if (!measuring && revealByChar && lastPage != currentPage)
        {
            //记录当前页
            lastPage = (byte)currentPage;
            //设置排版限制字符位
            parseLimit = lineStates[stateIndex][0];
        }
        // In reveal mode, entering a new page sets parseLimit to the page start, and layout's
        // increment then reveals from there.
        return lineStates[stateIndex][0];
    }
    
    //排版行数
    private void computePages()
    {
        // The first pass only counts lines, because lineStates is null. The second pass repeats
        // the same layout after allocation to record page starts. Both run with measuring true, so
        // overflow never cuts them short.
        measuring = true;
        if (this.lineStates != null)
        {
            for (int i = 0; i < this.lineStates.length; i++)
            {
                if (this.lineStates[i] != null)
                {
                    this.lineStates[i] = null;
                }
            }
            this.lineStates = null;
        }
        layout(null, 0, 0);
        totalLines = lineCount;
        linesPerPage = (short)(viewHeight / lineHeight);
        // Pages round up: 23 lines at 10 per page give 2 full pages plus 1, so 3.
        pageCount = (short)(totalLines / linesPerPage);
        pageCount += totalLines % linesPerPage != 0 ? 1 : 0;
        currentPage = 1;
        scrollOffset = 0;
        lineStates = new int[pageCount + 1][6];
        lineIndex = 0;
        //布局排版
        layout(null, 0, 0);
        measuring = false;
    }
}
