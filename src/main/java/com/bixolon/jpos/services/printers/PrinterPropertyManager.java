package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.common.CommonPropertyManager;
import com.bixolon.jpos.services.util.LogManager;

import jpos.JposException;

/**
 * 프린터 Property 정보를 관리한다.
 */
public class PrinterPropertyManager extends CommonPropertyManager {
    /**
     * True이면 Receipt 스테이션에 인터널 저널 print가 지원되고,
     * False이면 Receipt 스테이션과 인터널 저널 동시에 print 할 수 없다
     */
    private boolean capConcurrentJrnRec;

    /**
     * True이면 Journal 스테이션과 Slip 스테이션에서 동시에 print 지원되고,
     * False이면 Journal 스테이션과 Slip 스테이션이 동시에 사용 안됨
     */
    private boolean capConcurrentJrnSlp;

    /**
     * True이면 Receipt 스테이션과 Slip 스테이션에서 동시에 print 지원되고,
     * False이면 Receipt 스테이션과 Slip 스테이션이 동시에 사용 안됨
     */
    private boolean capConcurrentRecSlp;

    /**
     * True이면 Printer Cover를 감지하고 open, closed 상태를 보고,  False이면 cover sensor를 감지 못함
     */
    private boolean capCoverSensor;

    /**
     * Printer에서 transaction print를 지원하면 True, 지원 안하지 않으면 False.
     * Transaction print를 할 때에는 endTransaction이 호출되기 전까지 print 데이터를 버퍼에 저장한다.
     */
    private boolean capTransaction;

    /**
     * 지원하는 character set 종류
     */
    private int capCharacterSet;

    /**
     * True이면 operation system에서 MBCS 한글문자를 지원하지 않을 경우,Character set mapping하여 한글을 처리.
     * False이면 operation system에서 MBCS 한글문자를 지원하지 않음.Character mapping지원 안함.
     */
    private boolean capMapCharacterSet;

	private boolean capConcurrentPageMode;

    /*===================== JNL =====================*/
    /**
     * 2색 인쇄 지원
     */
    private boolean capJrn2Color = false;

    /**
     * BOLD 인쇄 가능
     */
    private boolean capJrnBold = false;

    /**
     * 2배 높이 인쇄 가능
     */
    private boolean capJrnDhigh = false;

    /**
     * 2배 넓이 인쇄 가능
     */
    private boolean capJrnDwide = false;

    /**
     * 2배 높이와 2배 넓이 인쇄 가능
     */
    private boolean capJrnDwideDhigh = false;

    /**
     * Journal empty sensor를 감지할 수 있을 경우 true,
     * 아닌 경우 false
     */
    private boolean capJrnEmptySensor = false;

    /**
     * ITALIC 인쇄 가능
     */
    private boolean capJrnItalic = false;

    /**
     * Journal near-end sensor를 감지할 수 있을 경우 true,
     * 아닌 경우 false
     */
    private boolean capJrnNearEndSensor = false;

    /**
     * Journal station 존재 여부
     */
    private boolean capJrnPresent = false;

    /**
     * 언더라인 인쇄 가능
     */
    private boolean capJrnUnderline = false;

    /**
     * Cartidge Sensor 종류
     */
    private int capJrnCartidgeSensor = 0;

    /**
     * 인쇄 색상 종류
     * Defines printable color type (Single or multiple)
     */
    private int capJrnColor = 0;

    /*===================== REC =====================*/
    /**
     * True이면 2색 인쇄 지원
     */
    private boolean capRec2Color;

    /**
     * True이면 바코드 print 가능
     */
    private boolean capRecBarCode;

    /**
     * True이면 비트맵 print 가능
     */
    private boolean capRecBitmap;

    /**
     * True이면 볼드 기능 가능
     */
    private boolean capRecBold;

    /**
     * True이면 2배 높이 인쇄 가능
     */
    private boolean capRecDhigh;

    /**
     * True이면 Font와 Letter size 가로 두배 print 가능
     */
    private boolean capRecDwide;

    /**
     * True이면 2배 높이와 2배 넓이 인쇄 가능
     */
    private boolean capRecDwideDhigh;

    /**
     * True이면 종이 없음을 감지 가능
     */
    private boolean capRecEmptySensor;

    /**
     * True이면 이탤릭 기능 가능
     */
    private boolean capRecItalic;

    /**
     * True이면 종이가 회전되어서 인쇄되는 기능 가능
     */
    private boolean capRecLeft90;

    /**
     * True이면 near-end 용지 감지 가능
     */
    private boolean capRecNearEndSensor;

    /**
     * True이면 인쇄 후 종이 자르기 가능
     */
    private boolean capRecPapercut;

    /**
     * True이면 REC station 존재
     */
    private boolean capRecPresent;

    /**
     * True이면 종이가 회전되어서 인쇄되는 기능 가능
     */
    private boolean capRecRight90;

    /**
     * True이면 인쇄 시 180도 회전 가능
     */
    private boolean capRecRotate180;

    /**
     * True이면 스탬프 기능 가능
     */
    private boolean capRecStamp;

    /**
     * True이면 언더라인 기능 가능
     */
    private boolean capRecUnderline;

    /**
     * 잉크 카트리지 타입
     */
    private int capRecCartridgeSensor;

    /**
     * 인쇄 색상
     */
    private int capRecColor;

    /**
     * Defines the action for the mark-sensing device
     */
    private int capRecMarkFeed;

    /**
     * True이면 PageMode 기능 가능
     */
    private boolean capRecPageMode;

    /*===================== SLP =====================*/
    /**
     * True이면 2색 인쇄 지원
     */
    private boolean capSlp2Color = false;

    /**
     * True이면 바코드 print 가능
     */
    private boolean capSlpBarCode = false;

    /**
     * True이면 비트맵 print 가능
     */
    private boolean capSlpBitmap = false;

    /**
     * True이면 볼드 기능 가능
     */
    private boolean capSlpBold = false;

    /**
     * True이면 2배 높이 인쇄 가능
     */
    private boolean capSlpDhigh = false;

    /**
     * True이면 Font와 Letter size 가로 두배 print 가능
     */
    private boolean capSlpDwide = false;

    /**
     * True이면 2배 높이와 2배 넓이 인쇄 가능
     */
    private boolean capSlpDwideDhigh = false;

    /**
     * True이면 종이 없음을 감지 가능
     */
    private boolean capSlpEmptySensor = false;

    /**
     * True이면 full slip 지원
     */
    private boolean capSlpFullslip = false;

    /**
     * True이면 이탤릭 기능 가능
     */
    private boolean capSlpItalic = false;

    /**
     * True이면 종이가 회전되어서 인쇄되는 기능 가능
     */
    private boolean capSlpLeft90 = false;

    /**
     * True이면 near-end 용지 감지 가능
     */
    private boolean capSlpNearEndSensor = false;

    /**
     * True이면 SLP station 존재
     */
    private boolean capSlpPresent = false;

    /**
     * True이면 종이가 회전되어서 인쇄되는 기능 가능
     */
    private boolean capSlpRight90 = false;

    /**
     * True이면 인쇄 시 180도 회전 가능
     */
    private boolean capSlpRotate180 = false;

    /**
     * True이면 언더라인 기능 가능
     */
    private boolean capSlpUnderline = false;

    /**
     * True이면 양면 인쇄 가능
     */
    private boolean capSlpBothSidesPrint = false;

    /**
     * 잉크 카트리지 타입
     */
    private int capSlpCartridgeSensor = 0;

    /**
     * 인쇄 색상
     */
    private int capSlpColor = 0;

    /**
     * True이면 PageMode 기능 가능
     */
    private boolean capSlpPageMode = false;

    /**
     * 비동기 방식 사용 여부
     */
    private boolean asyncMode;

    /**
     * <B>OPOS 속성</B>. 지원하는 character set을 열거.
     */
    private String characterSetList;

    /**
     * <B>OPOS 속성</B>. 프린터 커버가 열려있으면 True, 닫혀있으면 False를 반환한다.
     */
    private boolean coverOpen;

    /**
     * <B>OPOS 속성</B>. 현재 에러의 레벨.
     */
    private int errorLevel;

    /**
     * <B>OPOS 속성</B>. Station type causing current error, 에러를 발생시킨 station유형.
     */
    private int errorStation;

    /**
     * <B>OPOS 속성</B>. 현재 에러를 설명하는 문자열.
     */
    private String errorString;

    /**
     * <B>OPOS 속성</B>. True이면 컨트롤은 idle상태, false이면 출력작업 실행중.
     */
    private boolean flagWhenIdle;

    /**
     * <B>OPOS 속성</B>. 서비스에서 지원하는 typeface list strings.
     * 각 셋 사이에 세미콜론으로 구분. ex) "Courer New; Arial"
     */
    private String fontTypefaceList;

    /**
     * <B>OPOS 속성</B>. 폰트 높이 mapping 단위를 정의.
     * 가능한 모드는  JPOS_PM_ENGLISH, JPOS_PM_METRIC 두 가지다.
     */
    private int mapMode;

    /**
     * <B>OPOS 속성</B>. 회전 방향을 정의한다.
     */
    private int rotateSpecial;

    /**
     * cartridge 상태 알림 설정
     */
    private int cartridgeNotify;

    /**
     * <B>OPOS 속성</B>. Character Set Mapping 사용 여부.
     */
    private boolean mapCharacterSet;


    /**
     * Specifies the area of the page-mode print area.
     */
    private String pageModeArea;

    /**
     * <B>OPOS 속성</B>. page-mode descriptor.
     */
    private int pageModeDescriptor;

    /**
     * Specifies the horizontal starting point of an inverted print area
     */
    private int pageModeHorizontalPosition;

    /**
     * specifies the area of the page-mode print area.
     */
    private String pageModePrintArea;

    /**
     * Specifies the page mode print direction.
     */
    private int pageModePrintDirection;

    /**
     * Page-mode 모드로 동작하는 station
     */
    private int pageModeStation;

    /**
     * 프린팅를 위한 Vertical starting point of an inverted print area or the
     * starting point of a reverse-direction print area.
     */
    private int pageModeVerticalPosition;

    /**
     * 현재 character set
     */
    private int characterSet;



    /**
     * True이면 JNL 용지 없음 발생(사용자에게 용지 없음 메시지)
     */
    private boolean jrnEmpty = false;

    /**
     * Reflects the value of the next call printNormal, printMemoryBitmap, or
     * printNVMemoryBitmap(the data-parameter) will use letter quality or draft
     * mode for output.<br>
     * True: Letter quality item output<br>
     * False: draft item output.
     */
    private boolean jrnLetterQuality = false;

    /**
     * 한 라인당 문자 수
     */
    private int jrnLineChars = 0;

    /**
     * ,로 구분된 지원되는 character per 라인 list
     */
    private String jrnLineCharsList = "";

    /**
     * <B>OPOS 속성</B> 현재 line 높이를 element단위로 반환
     */
    private int jrnLineHeight = 0;

    /**
     * <B>OPOS 속성</B> Defines the additional vertical space between print
     * lines
     */
    private int jrnLineSpacing = 0;

    /**
     * <B>OPOS 속성</B> Contains the line width in dots(read-only)
     */
    private int jrnLineWidth = 0;

    /**
     * <B>OPOS 속성</B> If true, the journal station has detected a near-end
     * condition, false otherwise
     */
    private boolean jrnNearEnd = false;

    /**
     * Indicates the current cartridge location and cartridge-motor state.
     */
    private int jrnCartridgeState = 0;

    /**
     * 현재 active 한 cartridge
     */
    private int jrnCurrentCartridge = 0;

    /*===================== REC =====================*/
    /**
     * True이면 REC 용지 없음 발생(사용자에게 용지 없음 메시지)
     */
    private boolean recEmpty;

    /**
     * Reflects the value of the next call printNormal, printMemoryBitmap, or
     * printNVMemoryBitmap(the data-parameter) will use letter quality or draft
     * mode for output.<br>
     * True: Letter quality item output<br>
     * False: draft item output.
     */
    private boolean recLetterQuality;

    /**
     * <B>OPOS 속성</B>. 한 라인당 문자 수.
     */
    private int recLineChars;

    /**
     * ,로 구분된 지원되는 character per 라인 list
     */
    private String recLineCharsList;

    /**
     * <B>OPOS 속성</B>. 현재 line 높이를 element단위로 반환
     */
    private int recLineHeight;

    /**
     * <B>OPOS 속성</B>. Defines the additional vertical space between print
     * lines
     */
    private int recLineSpacing;

    /**
     * <B>OPOS 속성</B>. Contains the number of line feeds required to move the
     * current receipt station.
     */
    private int recLinesToPaperCut;

    /**
     * <B>OPOS 속성</B>. Contains the line width in dots(read-only)
     */
    private int recLineWidth;

    /**
     * <B>OPOS 속성</B>. If true, the receipt station has detected a near-end
     * condition, false otherwise
     */
    private boolean recNearEnd;

    /**
     * <B>OPOS 속성</B>. Contains the maximum number of lines that can be
     * printed using OPOS sideways printing(read-only)<br>
     * This property applies only to the receipt station.
     */
    private int recSidewaysMaxLines;

    /**
     * <B>OPOS 속성</B>. Contains the maximum characters thta can be printed in
     * OPOS sideways printing mode(read-only)
     */
    private int recSidewaysMaxChars;

    /**
     * Indicates the current cartridge location and cartridge-motor state.
     */
    private int recCartridgeState;

    /**
     * <B>OPOS 속성</B>. receipt bar code가 지원하는 회전 각도를 반환.
     */
    private String recBarCodeRotationList;

    /**
     * <B>OPOS 속성</B>. receipt bitmap이 지원하는 회전 각도를 반환.
     */
    private String recBitmapRotationList;

    /**
     * 현재 active 한 cartridge
     */
    private int recCurrentCartridge;

    /*===================== SLP =====================*/
    /**
     * True이면 SLP 용지 없음 발생(사용자에게 용지 없음 메시지)
     */
    private boolean slpEmpty = false;

    /**
     * Reflects the value of the next call printNormal, printMemoryBitmap, or
     * printNVMemoryBitmap(the data-parameter) will use letter quality or draft mode
     * for output.<br>
     * True: Letter quality item output<br>
     * False: draft item output.
     */
    private boolean slpLetterQuality = false;

    /**
     * 한 라인당 문자 수
     */
    private int slpLineChars = 0;

    /**
     * ,로 구분된 지원되는 character per 라인 list
     */
    private String slpLineCharsList = "";

    /**
     * <B>OPOS 속성</B> 현재 line 높이를 element단위로 반환
     */
    private int slpLineHeight = 0;

    /**
     * Contains the number of vertical motion units which will cause the slip
     * station to move from the end of a full slip to the edge of the
     * paper-near-end sensor.
     */
    private int slpLinesNearEndToEnd = 0;

    /**
     * <B>OPOS 속성</B> Defines the additional vertical space between print lines
     */
    private int slpLineSpacing = 0;

    /**
     * <B>OPOS 속성</B> Contains the line width in dots(read-only)
     */
    private int slpLineWidth = 0;

    /**
     * Number of vertical print lines available for printing on a slip form
     * before aa full slip condition occurs
     */
    private int slpMaxLines = 0;

    /**
     * <B>OPOS 속성</B> If true, the slip station has detected a near-end
     * condition, false otherwise
     */
    private boolean slpNearEnd = false;

    /**
     * <B>OPOS 속성</B> Contains the maximum characters thta can be printed in
     * OPOS sideways printing mode(read-only)
     */
    private int slpSidewaysMaxChars = 0;

    /**
     * <B>OPOS 속성</B>. Contains the maximum number of lines that can be
     * printed using OPOS sideways printing(read-only)
     */
    private int slpSidewaysMaxLines = 0;

    /**
     * Indicates the current cartridge location and cartridge-motor state.
     */
    private int slpCartridgeState = 0;

    /**
     * Contains the paper edge currently inserted under the print head.
     */
    private int slpPrintSide = 0;

    /**
     * slip bar code가 지원하는 회전 각도를 반환
     */
    private String slpBarCodeRotationList = "";

    /**
     * slip bitmap이 지원하는 회전 각도를 반환
     */
    private String slpBitmapRotationList = "";

    /**
     * 현재 active 한 cartridge
     */
    private int slpCurrentCartridge = 0;

	// Top Logo Flag
	protected String topLogo;

	// Bottom Logo Flag
	protected String bottomLogo;

    /**
     * 다운로드 가능한 비트맵 크기
     */
    private int downloadableBitmapSize;

    /**
     * error 쓰래드를 실행중인지 체크&업데이트
     */
    private boolean errorThreadRunning = false;

    private int transactionControl;


    /**
     * 프린터 종류
     */
    private int printerType;

    /**
     * 여러개의 downloadable bitmap object 저장을 위한 2차원 배열
     */
    private byte[][] setBitmapObject;

    /**
     * 출력할 문자열
     */
    private String characterStr;

    /**
     * Stored exactly as given. It is independent of pageModeStation and is not checked against the
     * page-mode capabilities.
     */
    private int pagemodeControl;

	private int errorResponse;

	/**
	 * Latched copy of coverOpen, set by setCoverOpen and cleared only by resetCoverOpenChecker.
	 */
	private boolean coverOpenChecker;
	/**
	 * Latched copy of recEmpty, set by setRecEmpty and cleared only by resetRecEmptyChecker.
	 */
	private boolean recEmptyChecker;

    private int capRecRuledLine;
    private int slpRecRuledLine;

    public synchronized boolean isCapConcurrentJrnRec() {
        return capConcurrentJrnRec;
    }

    public synchronized void setCapConcurrentJrnRec(boolean capConcurrentJrnRec) {
        this.capConcurrentJrnRec = capConcurrentJrnRec;
    }

    public synchronized boolean isCapConcurrentJrnSlp() {
        return capConcurrentJrnSlp;
    }

    public synchronized void setCapConcurrentJrnSlp(boolean capConcurrentJrnSlp) {
        this.capConcurrentJrnSlp = capConcurrentJrnSlp;
    }

    public synchronized boolean isCapConcurrentRecSlp() {
        return capConcurrentRecSlp;
    }

    public synchronized void setCapConcurrentRecSlp(boolean capConcurrentRecSlp) {
        this.capConcurrentRecSlp = capConcurrentRecSlp;
    }

    public synchronized boolean isCapCoverSensor() {
        return capCoverSensor;
    }

    public synchronized void setCapCoverSensor(boolean capCoverSensor) {
        this.capCoverSensor = capCoverSensor;
    }

    public synchronized boolean isCapTransaction() {
        return capTransaction;
    }

    public synchronized void setCapTransaction(boolean capTransaction) {
        this.capTransaction = capTransaction;
    }

    public synchronized int getCapCharacterSet() {
        return capCharacterSet;
    }

    public synchronized void setCapCharacterSet(int capCharacterSet) {
        this.capCharacterSet = capCharacterSet;
    }

    public synchronized boolean isCapMapCharacterSet() {
        return capMapCharacterSet;
    }

    public synchronized void setCapMapCharacterSet(boolean capMapCharacterSet) {
        this.capMapCharacterSet = capMapCharacterSet;
    }

	public boolean isCapConcurrentPageMode() {
		return capConcurrentPageMode;
	}

	public void setCapConcurrentPageMode(boolean capConcurrentPageMode) {
		this.capConcurrentPageMode = capConcurrentPageMode;
	}

    /*===================== JNL =====================*/
    /**
     * 2색 인쇄 지원여부 설정
     */
    public void setCapJrn2Color(boolean capJrn2Color) {
        this.capJrn2Color = capJrn2Color;
    }

    /**
     * 2색 인쇄 지원여부 반환
     */
    public boolean isCapJrn2Color() {
        return capJrn2Color;
    }

    /**
     * BOLD 지원여부 설정
     */
    public void setCapJrnBold(boolean capJrnBold) {
        this.capJrnBold = capJrnBold;
    }

    /**
     * BOLD 지원여부 반환
     */
    public boolean isCapJrnBold() {
        return capJrnBold;
    }

    /**
     * 2배 높이 인쇄 지원여부 설정
     */
    public void setCapJrnDhigh(boolean capJrnDhigh) {
        this.capJrnDhigh = capJrnDhigh;
    }

    /**
     * 2배 높이 인쇄 지원여부 반환
     */
    public boolean isCapJrnDhigh() {
        return capJrnDhigh;
    }

    /**
     * 2배 넓이 인쇄 지원여부 설정
     */
    public void setCapJrnDwide(boolean capJrnDwide) {
        this.capJrnDwide = capJrnDwide;
    }

    /**
     * 2배 넓이 인쇄 지원여부 반환
     */
    public boolean isCapJrnDwide() {
        return capJrnDwide;
    }

    /**
     * 2배 넓이와 2배 높이 인쇄 지원여부 설정
     */
    public void setCapJrnDwideDhigh(boolean capJrnDwideDhigh) {
        this.capJrnDwideDhigh = capJrnDwideDhigh;
    }

    /**
     * 2배 넓이와 2배 높이 인쇄 지원여부 반환
     */
    public boolean isCapJrnDwideDhigh() {
        return capJrnDwideDhigh;
    }

    /**
     * 용지 없음 감지 지원여부 설정
     */
    public void setCapJrnEmptySensor(boolean capJrnEmptySensor) {
        this.capJrnEmptySensor = capJrnEmptySensor;
    }

    /**
     * 용지 없음 감지 지원여부 반환
     */
    public boolean isCapJrnEmptySensor() {
        return capJrnEmptySensor;
    }

    /**
     * 이탤릭 인쇄 지원여부 설정
     */
    public void setCapJrnItalic(boolean capJrnItalic) {
        this.capJrnItalic = capJrnItalic;
    }

    /**
     * 이탤릭 인쇄 지원여부 반환
     */
    public boolean isCapJrnItalic() {
        return capJrnItalic;
    }

    /**
     * near-end 용지 감지 지원여부 설정
     */
    public void setCapJrnNearEndSensor(boolean capJrnNearEndSensor) {
        this.capJrnNearEndSensor = capJrnNearEndSensor;
    }

    /**
     * near-end 용지 감지 지원여부 반환
     */
    public boolean isCapJrnNearEndSensor() {
        return capJrnNearEndSensor;
    }

    /**
     * Journal station 존재 여부 설정
     */
    public void setCapJrnPresent(boolean capJrnPresent) {
        this.capJrnPresent = capJrnPresent;
    }

    /**
     * Journal station 존재 여부 반환
     */
    public boolean isCapJrnPresent() {
        return capJrnPresent;
    }

    /**
     * 언더라인 인쇄 지원여부 설정
     */
    public void setCapJrnUnderline(boolean capJrnUnderline) {
        this.capJrnUnderline = capJrnUnderline;
    }

    /**
     * 언더라인 인쇄 지원여부 반환
     */
    public boolean isCapJrnUnderline() {
        return capJrnUnderline;
    }

    /**
     * Cartidge Sensor 종류 설정
     */
    public void setCapJrnCartidgeSensor(int capJrnCartidgeSensor) {
        this.capJrnCartidgeSensor = capJrnCartidgeSensor;
    }

    /**
     * Cartidge Sensor 종류 반환
     */
    public int getCapJrnCartidgeSensor() {
        return capJrnCartidgeSensor;
    }

    /**
     * 인쇄 색상 타입 설정
     */
    public void setCapJrnColor(int capJrnColor) {
        this.capJrnColor = capJrnColor;
    }

    /**
     * 인쇄 색상 타입 반환
     */
    public int getCapJrnColor() {
        return capJrnColor;
    }

    /*===================== REC =====================*/
    public synchronized boolean isCapRec2Color() {
        return capRec2Color;
    }

    public synchronized void setCapRec2Color(boolean capRec2Color) {
        this.capRec2Color = capRec2Color;
    }

    public synchronized boolean isCapRecBarCode() {
        return capRecBarCode;
    }

    public synchronized void setCapRecBarCode(boolean capRecBarCode) {
        this.capRecBarCode = capRecBarCode;
    }

    public synchronized boolean isCapRecBitmap() {
        return capRecBitmap;
    }

    public synchronized void setCapRecBitmap(boolean capRecBitmap) {
        this.capRecBitmap = capRecBitmap;
    }

    public synchronized boolean isCapRecBold() {
        return capRecBold;
    }

    public synchronized void setCapRecBold(boolean capRecBold) {
        this.capRecBold = capRecBold;
    }

    public synchronized boolean isCapRecDhigh() {
        return capRecDhigh;
    }

    public synchronized void setCapRecDhigh(boolean capRecDhigh) {
        this.capRecDhigh = capRecDhigh;
    }

    public synchronized boolean isCapRecDwide() {
        return capRecDwide;
    }

    public synchronized void setCapRecDwide(boolean capRecDwide) {
        this.capRecDwide = capRecDwide;
    }

    public synchronized boolean isCapRecDwideDhigh() {
        return capRecDwideDhigh;
    }

    public synchronized void setCapRecDwideDhigh(boolean capRecDwideDhigh) {
        this.capRecDwideDhigh = capRecDwideDhigh;
    }

    public synchronized boolean isCapRecEmptySensor() {
        return capRecEmptySensor;
    }

    public synchronized void setCapRecEmptySensor(boolean capRecEmptySensor) {
        this.capRecEmptySensor = capRecEmptySensor;
    }

    public synchronized boolean isCapRecItalic() {
        return capRecItalic;
    }

    public synchronized void setCapRecItalic(boolean capRecItalic) {
        this.capRecItalic = capRecItalic;
    }

    public synchronized boolean isCapRecLeft90() {
        return capRecLeft90;
    }

    public synchronized void setCapRecLeft90(boolean capRecLeft90) {
        this.capRecLeft90 = capRecLeft90;
    }

    public synchronized boolean isCapRecNearEndSensor() {
        return capRecNearEndSensor;
    }

    public synchronized void setCapRecNearEndSensor(boolean capRecNearEndSensor) {
        this.capRecNearEndSensor = capRecNearEndSensor;
    }

    public synchronized boolean isCapRecPapercut() {
        return capRecPapercut;
    }

    public synchronized void setCapRecPapercut(boolean capRecPapercut) {
        this.capRecPapercut = capRecPapercut;
    }

    public synchronized boolean isCapRecPresent() {
        return capRecPresent;
    }

    public synchronized void setCapRecPresent(boolean capRecPresent) {
        this.capRecPresent = capRecPresent;
    }

    public synchronized boolean isCapRecRight90() {
        return capRecRight90;
    }

    public synchronized void setCapRecRight90(boolean capRecRight90) {
        this.capRecRight90 = capRecRight90;
    }

    public synchronized boolean isCapRecRotate180() {
        return capRecRotate180;
    }

    public synchronized void setCapRecRotate180(boolean capRecRotate180) {
        this.capRecRotate180 = capRecRotate180;
    }

    public synchronized boolean isCapRecStamp() {
        return capRecStamp;
    }

    public synchronized void setCapRecStamp(boolean capRecStamp) {
        this.capRecStamp = capRecStamp;
    }

    public synchronized boolean isCapRecUnderline() {
        return capRecUnderline;
    }

    public synchronized void setCapRecUnderline(boolean capRecUnderline) {
        this.capRecUnderline = capRecUnderline;
    }

    public synchronized int getCapRecCartridgeSensor() {
        return capRecCartridgeSensor;
    }

    public synchronized void setCapRecCartridgeSensor(int capRecCartridgeSensor) {
        this.capRecCartridgeSensor = capRecCartridgeSensor;
    }

    public synchronized int getCapRecColor() {
        return capRecColor;
    }

    public synchronized void setCapRecColor(int capRecColor) {
        this.capRecColor = capRecColor;
    }

    public synchronized int getCapRecMarkFeed() {
        return capRecMarkFeed;
    }

    public synchronized void setCapRecMarkFeed(int capRecMarkFeed) {
        this.capRecMarkFeed = capRecMarkFeed;
    }

    public void setCapRecPageMode(boolean capRecPageMode) {
        this.capRecPageMode = capRecPageMode;
    }

    public boolean isCapRecPageMode() {
        return capRecPageMode;
    }

    /*===================== SLP =====================*/
    /**
     * 2색 인쇄 지원여부 설정
     */
    public void setCapSlp2Color(boolean capSlp2Color) {
        this.capSlp2Color = capSlp2Color;
    }

    /**
     * 2색 인쇄 지원여부 반환
     */
    public boolean isCapSlp2Color() {
        return capSlp2Color;
    }

    /**
     * 바코드 인쇄 지원여부 설정
     */
    public void setCapSlpBarCode(boolean capSlpBarCode) {
        this.capSlpBarCode = capSlpBarCode;
    }

    /**
     * 바코드 인쇄 지원여부 반환
     */
    public boolean isCapSlpBarCode() {
        return capSlpBarCode;
    }

    /**
     * 비트맵 인쇄 지원여부 설정
     */
    public void setCapSlpBitmap(boolean capSlpBitmap) {
        this.capSlpBitmap = capSlpBitmap;
    }

    /**
     * 비트맵 인쇄 지원여부 반환
     */
    public boolean isCapSlpBitmap() {
        return capSlpBitmap;
    }

    /**
     * BOLD 지원여부 설정
     */
    public void setCapSlpBold(boolean capSlpBold) {
        this.capSlpBold = capSlpBold;
    }

    /**
     * BOLD 지원여부 반환
     */
    public boolean isCapSlpBold() {
        return capSlpBold;
    }

    /**
     * 2배 높이 인쇄 지원여부 설정
     */
    public void setCapSlpDhigh(boolean capSlpDhigh) {
        this.capSlpDhigh = capSlpDhigh;
    }

    /**
     * 2배 높이 인쇄 지원여부 반환
     */
    public boolean isCapSlpDhigh() {
        return capSlpDhigh;
    }

    /**
     * 2배 넓이 인쇄 지원여부 설정
     */
    public void setCapSlpDwide(boolean capSlpDwide) {
        this.capSlpDwide = capSlpDwide;
    }

    /**
     * 2배 넓이 인쇄 지원여부 반환
     */
    public boolean isCapSlpDwide() {
        return capSlpDwide;
    }

    /**
     * 2배 넓이와 2배 높이 인쇄 지원여부 설정
     */
    public void setCapSlpDwideDhigh(boolean capSlpDwideDhigh) {
        this.capSlpDwideDhigh = capSlpDwideDhigh;
    }

    /**
     * 2배 넓이와 2배 높이 인쇄 지원여부 반환
     */
    public boolean isCapSlpDwideDhigh() {
        return capSlpDwideDhigh;
    }

    /**
     * 용지 없음 감지 지원여부 설정
     */
    public void setCapSlpEmptySensor(boolean capSlpEmptySensor) {
        this.capSlpEmptySensor = capSlpEmptySensor;
    }

    /**
     * 용지 없음 감지 지원여부 반환
     */
    public boolean isCapSlpEmptySensor() {
        return capSlpEmptySensor;
    }

    /**
     * full slip 지원여부 설정
     */
    public void setCapSlpFullslip(boolean capSlpFullslip) {
        this.capSlpFullslip = capSlpFullslip;
    }

    /**
     * full slip 지원여부 반환
     */
    public boolean isCapSlpFullslip() {
        return capSlpFullslip;
    }

    /**
     * 이탤릭 인쇄 지원여부 설정
     */
    public void setCapSlpItalic(boolean capSlpItalic) {
        this.capSlpItalic = capSlpItalic;
    }

    /**
     * 이탤릭 인쇄 지원여부 반환
     */
    public boolean isCapSlpItalic() {
        return capSlpItalic;
    }

    /**
     * 왼쪽으로 90도 회전하는 여부 설정
     */
    public void setCapSlpLeft90(boolean capSlpLeft90) {
        this.capSlpLeft90 = capSlpLeft90;
    }

    /**
     * 왼쪽으로 90도 회전하는 여부 반환
     */
    public boolean isCapSlpLeft90() {
        return capSlpLeft90;
    }

    /**
     * near-end 용지 감지 지원여부 설정
     */
    public void setCapSlpNearEndSensor(boolean capSlpNearEndSensor) {
        this.capSlpNearEndSensor = capSlpNearEndSensor;
    }

    /**
     * near-end 용지 감지 지원여부 반환
     */
    public boolean isCapSlpNearEndSensor() {
        return capSlpNearEndSensor;
    }

    /**
     * slip station 존재 여부 설정
     */
    public void setCapSlpPresent(boolean capSlpPresent) {
        this.capSlpPresent = capSlpPresent;
    }

    /**
     * slip station 존재 여부 반환
     */
    public boolean isCapSlpPresent() {
        return capSlpPresent;
    }

    /**
     * 오른쪽으로 90도 회전하는 여부 설정
     */
    public void setCapSlpRight90(boolean capSlpRight90) {
        this.capSlpRight90 = capSlpRight90;
    }

    /**
     * 오른쪽으로 90도 회전하는 여부 반환
     */
    public boolean isCapSlpRight90() {
        return capSlpRight90;
    }

    /**
     * 180도 회전하는 여부 설정
     */
    public void setCapSlpRotate180(boolean capSlpRotate180) {
        this.capSlpRotate180 = capSlpRotate180;
    }

    /**
     * 180도 회전하는 여부 반환
     */
    public boolean isCapSlpRotate180() {
        return capSlpRotate180;
    }

    /**
     * 언더라인 인쇄 지원여부 설정
     */
    public void setCapSlpUnderline(boolean capSlpUnderline) {
        this.capSlpUnderline = capSlpUnderline;
    }

    /**
     * 언더라인 인쇄 지원여부 반환
     */
    public boolean isCapSlpUnderline() {
        return capSlpUnderline;
    }

    /**
     * 양면 인쇄 지원여부 설정
     */
    public void setCapSlpBothSidesPrint(boolean capSlpBothSidesPrint) {
        this.capSlpBothSidesPrint = capSlpBothSidesPrint;
    }

    /**
     * 양면 인쇄 지원여부 반환
     */
    public boolean isCapSlpBothSidesPrint() {
        return capSlpBothSidesPrint;
    }

    /**
     * Cartidge Sensor 종류 설정
     */
    public void setCapSlpCartridgeSensor(int capSlpCartridgeSensor) {
        this.capSlpCartridgeSensor = capSlpCartridgeSensor;
    }

    /**
     * Cartidge Sensor 종류 반환
     */
    public int getCapSlpCartridgeSensor() {
        return capSlpCartridgeSensor;
    }

    /**
     * 인쇄 색상 타입 설정
     */
    public void setCapSlpColor(int capSlpColor) {
        this.capSlpColor = capSlpColor;
    }

    /**
     * 인쇄 색상 타입 반환
     */
    public int getCapSlpColor() {
        // Reports 0 while no slip station is present, whatever color type was set. capSlpPresent
        // must be set before this value becomes visible.
        if (!capSlpPresent) return 0;
        return capSlpColor;
    }

    /**
     * SLP PageMode 지원여부 반환
     */
    public boolean isCapSlpPageMode() {
        return capSlpPageMode;
    }

    /**
     * SLP PageMode 지원여부 설정
     */
    public void setCapSlpPageMode(boolean capSlpPageMode) {
        this.capSlpPageMode = capSlpPageMode;
    }

    /**
     * 비동기 방식 사용여부 반환
     */
    public synchronized boolean isAsyncMode() {
        return asyncMode;
    }

    public synchronized void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }

    /**
     * 지원되는 character set 반환
     */
    public synchronized String getCharacterSetList() {
        return characterSetList;
    }

    /**
     * 지원되는 character set설정
     */
    public synchronized void setCharacterSetList(String characterSetList) {
        this.characterSetList = characterSetList;
    }

    /**
     * 프린터 커버 속성 반환
     */
    public synchronized boolean isCoverOpen() {
        // Reports open only when the printer has a cover sensor. A coverOpen value set while
        // capCoverSensor is false reads as closed.
        if (capCoverSensor) {
            if (coverOpen) {
                return true;
            }
        }

        return false;
    }

    /**
     * 프린터 커버 속성 설정
     */
    public synchronized void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
        // The checker latches: an open sets it, and a later close does not clear it. Only
        // resetCoverOpenChecker clears it, so an open that happens between two polls is still
        // seen.
        if (coverOpen == true) {
            this.coverOpenChecker = coverOpen;
        }
    }

    /**
     * 프린터 커버가 open 되었는지 여부 반환
     */
    public synchronized boolean isCoverOpenChecker() {
        // Not gated by capCoverSensor, unlike isCoverOpen, so it can be true while isCoverOpen
        // reports closed.
        return coverOpenChecker;
    }

    /**
     * 프린터 커버가 open 되었는지 여부 리셋
     */
    public synchronized void resetCoverOpenChecker() {
        coverOpenChecker = false;
    }

    /**
     * 에러 레벨 반환
     */
    public synchronized int getErrorLevel() {
        return errorLevel;
    }


    /**
     * 에러 레벨설정
     */
    public synchronized void setErrorLevel(int errorLevel) {
        this.errorLevel = errorLevel;
    }

    /**
     * 스테이션 타입 반환
     */
    public synchronized int getErrorStation() {
        return errorStation;
    }

    /**
     * 스테이션 타입 설정
     */
    public synchronized void setErrorStation(int errorStation) {
        this.errorStation = errorStation;
    }

    /**
     * 에러 문자열 반환
     */
    public synchronized String getErrorString() {
        return errorString;
    }

    /**
     * 에러 문자열 설정
     */
    public synchronized void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    /**
     * 컨트롤 동작상태 반환
     * true이면 컨트롤은 idle상태, false이면 출력작업 실행중을 의미
     */
    public synchronized boolean isFlagWhenIdle() {
        return flagWhenIdle;
    }

    /**
     * 컨트롤 동작상태 설정
     * true이면 컨트롤은 idle상태, false이면 출력작업 실행중을 의미
     */
    public synchronized void setFlagWhenIdle(boolean flagWhenIdle) {
        this.flagWhenIdle = flagWhenIdle;
    }

    /**
     * font타입 반환<br>
     * ex)  Courier New
     */
    public synchronized String getFontTypefaceList() {
        return fontTypefaceList;
    }

    /**
     * font타입 설정<br>
     * ex)  Courier New
     */
    public synchronized void setFontTypefaceList(String fontTypefaceList) {
        this.fontTypefaceList = fontTypefaceList;
    }

    /**
     * 폰트 높이 mapping 단위 반환.
     */
    public synchronized int getMapMode() {
        return mapMode;
    }

    /**
     * 폰트 높이 mapping 단위 설정.
     */
    public synchronized void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    /**
     * RotationMatrix 상수 값 반환
     */
    public synchronized int getRotateSpecial() {
        return rotateSpecial;
    }

    /**
     * RotationMatrix 상수 값 설정
     */
    public synchronized void setRotateSpecial(int rotateSpecial) {
        this.rotateSpecial = rotateSpecial;
    }

    /**
     * character set mapping 여부 반환.
     */
    public synchronized boolean isMapCharacterSet() {
        return mapCharacterSet;
    }

    /**
     * character set mapping 여부 설정.
     */
    public synchronized void setMapCharacterSet(boolean mapCharacterSet) {
        this.mapCharacterSet = mapCharacterSet;
    }

    /**
     * Specifies the area of the page-mode print area
     */
    public synchronized String getPageModeArea() {
        // Page-mode properties read as "" or 0 unless the effective page-mode station is receipt
        // (2) or slip (4). The stored value is kept and becomes visible again once a valid station
        // is set. getPageModeStation locks the same monitor, which Java allows reentrantly, so the
        // nested call does not block.
        if ((getPageModeStation() != 2) && (getPageModeStation() != 4)) return "";
        return pageModeArea;
    }

    /**
     * Specifies the area of the page-mode print area
     */
    public synchronized void setPageModeArea(String pageModeArea) {
        // Stored regardless of the current page-mode station, because the getter decides whether
        // it is visible.
        this.pageModeArea = pageModeArea;
    }

    /**
     * page-mode descriptor 반환
     */
    public synchronized int getPageModeDescriptor() {
        // Same gate as getPageModeArea: the result is 0 unless the effective station is 2 or 4.
        if ((getPageModeStation() != 2) && (getPageModeStation() != 4)) return 0;
        return pageModeDescriptor;
    }

    /**
     * page-mode descriptor 설정
     */
    public synchronized void setPageModeDescriptor(int pageModeDescriptor) {
        this.pageModeDescriptor = pageModeDescriptor;
    }

    /**
     * Specifies the horizontal starting point of an inverted print area.
     */
    public synchronized int getPageModeHorizontalPosition() {
        // Same gate as getPageModeArea: the result is 0 unless the effective station is 2 or 4.
        if ((getPageModeStation() != 2) && (getPageModeStation() != 4)) return 0;
        return pageModeHorizontalPosition;
    }

    /**
     * Specifies the horizontal starting point of an inverted print area.
     */
    public synchronized void setPageModeHorizontalPosition(int pageModeHorizontalPosition) {
        this.pageModeHorizontalPosition = pageModeHorizontalPosition;
    }

    /**
     * Specifies the area of the page-mode print area.
     */
    public synchronized String getPageModePrintArea() {
        // Same gate as getPageModeArea: the result is "" unless the effective station is 2 or 4.
        if ((getPageModeStation() != 2) && (getPageModeStation() != 4)) return "";
        return pageModePrintArea;
    }

    /**
     * Specifies the area of the page-mode print area.
     */
    public synchronized void setPageModePrintArea(String pageModePrintArea) {
        this.pageModePrintArea = pageModePrintArea;
    }

    /**
     * page-mode 인쇄 방향 반환
     */
    public synchronized int getPageModePrintDirection() {
        // Same gate as getPageModeArea: the result is 0 unless the effective station is 2 or 4.
        if ((getPageModeStation() != 2) && (getPageModeStation() != 4)) return 0;
        return pageModePrintDirection;
    }

    /**
     * page-mode 인쇄 방향 설정
     */
    public synchronized void setPageModePrintDirection(int pageModePrintDirection) {
        this.pageModePrintDirection = pageModePrintDirection;
    }

    /**
     * page-mode 동작 station 반환.
     */
    public synchronized int getPageModeStation() {
        // Returns 0 when neither receipt nor slip supports page mode, whatever value was stored.
        // Otherwise the stored value is returned as is, without rechecking station presence or
        // which station has the capability.
        if ((!isCapRecPageMode()) && (!isCapSlpPageMode())) return 0;

        return pageModeStation;
    }

    /**
     * page-mode 동작 station 설정.
     * 0(해제), page mode를 지원하는 receipt(2) 또는 slip(4)만 허용한다.
     */
    public synchronized void setPageModeStation(int pageModeStation) throws JposException {

        // 0 turns page mode off and is accepted in every capability state.
        if (pageModeStation == 0) {
            this.pageModeStation = pageModeStation;
        } else if ((isCapRecPresent()) && (isCapRecPageMode()) && (pageModeStation == 2)) {
            this.pageModeStation = pageModeStation;
        } else if ((isCapSlpPresent()) && (isCapSlpPageMode()) && (pageModeStation == 4)) {
            this.pageModeStation = pageModeStation;
        } else {
            // Any other value, or a station without page-mode support, is rejected with 106
            // (JposConst.JPOS_E_ILLEGAL), and the stored station stays as it was.
            throw new JposException(106, "Device does not support this method in current service");
        }
    }

    /**
     * Vertical starting point of an inverted print area or the starting point of a reverse-direction print area.
     */
    public synchronized int getPageModeVerticalPosition() {
        // Same gate as getPageModeArea: the result is 0 unless the effective station is 2 or 4.
        if ((getPageModeStation() != 2) && (getPageModeStation() != 4)) return 0;
        return pageModeVerticalPosition;
    }

    /**
     * Vertical starting point of an inverted print area or the starting point of a reverse-direction print area.
     */
    public synchronized void setPageModeVerticalPosition(int pageModeVerticalPosition) {
        this.pageModeVerticalPosition = pageModeVerticalPosition;
    }


    /**
     * cartridge 상태 알림 설정 반환
     */
    public synchronized int getCartridgeNotify() {
        return cartridgeNotify;
    }

    /**
     * cartridge 상태 알림 설정
     */
    public synchronized void setCartridgeNotify(int cartridgeNotify) {
        this.cartridgeNotify = cartridgeNotify;
    }

    /**
     * character set 반환
     */
    public synchronized int getCharacterSet() {
        return characterSet;
    }

    /**
     * character set 설정
     */
    public synchronized void setCharacterSet(int characterSet) {
        this.characterSet = characterSet;
    }

    /*===================== JNL =====================*/

    /**
     * JNL empty 여부 설정
     */
    public void setJrnEmpty(boolean jrnEmpty) {
        this.jrnEmpty = jrnEmpty;
    }

    /**
     * JNL empty 여부 반환
     */
    public boolean isJrnEmpty() {
        // Unlike isRecEmpty, this is not gated by the journal empty-sensor capability.
        return jrnEmpty;
    }

    /**
     * Letter Quality 모드 설정
     */
    public void setJrnLetterQuality(boolean jrnLetterQuality) {
        this.jrnLetterQuality = jrnLetterQuality;
    }

    /**
     * Letter Quality 모드 반환
     */
    public boolean isJrnLetterQuality() {
        return jrnLetterQuality;
    }

    /**
     * 지원하는 character per 한 라인 설정
     */
    public void setJrnLineChars(int jrnLineChars) {
        this.jrnLineChars = jrnLineChars;
    }

    /**
     * 지원하는 character per 한 라인 반환
     */
    public int getJrnLineChars() {
        return jrnLineChars;
    }

    /**
     * 지원하는 Chars per Line list 설정
     */
    public void setJrnLineCharsList(String jrnLineCharsList) {
        this.jrnLineCharsList = jrnLineCharsList;
    }

    /**
     * 지원하는 Chars per Line list 반환
     */
    public String getJrnLineCharsList() {
        return jrnLineCharsList;
    }

    /**
     * 현재 line 높이(pixel) 설정
     */
    public void setJrnLineHeight(int jrnLineHeight) {
        this.jrnLineHeight = jrnLineHeight;
    }

    /**
     * 현재 line 높이(pixel) 반환
     */
    public int getJrnLineHeight() {
        return jrnLineHeight;
    }

    /**
     * Line 간격(pixel) 설정
     */
    public void setJrnLineSpacing(int jrnLineSpacing) {
        this.jrnLineSpacing = jrnLineSpacing;
    }

    /**
     * Line 간격(pixel) 반환
     */
    public int getJrnLineSpacing() {
        return jrnLineSpacing;
    }

    /**
     * 라인 넓이 설정
     */
    public void setJrnLineWidth(int jrnLineWidth) {
        this.jrnLineWidth = jrnLineWidth;
    }

    /**
     * 라인 넓이 반환
     */
    public int getJrnLineWidth() {
        return jrnLineWidth;
    }

    /**
     * near-end 상태 설정
     */
    public void setJrnNearEnd(boolean jrnNearEnd) {
        this.jrnNearEnd = jrnNearEnd;
    }

    /**
     * near-end 상태 여부
     */
    public boolean isJrnNearEnd() {
        return jrnNearEnd;
    }

    /**
     * 잉크 카트리지 상태 설정
     */
    public void setJrnCartridgeState(int jrnCartridgeState) {
        this.jrnCartridgeState = jrnCartridgeState;
    }

    /**
     * 잉크 카트리지 상태 반환
     */
    public int getJrnCartridgeState() {
        return jrnCartridgeState;
    }

    /**
     * 현재 active한 카트리지 위치(1, 2, 3번 등)를 설정
     */
    public void setJrnCurrentCartridge(int jrnCurrentCartridge) {
        this.jrnCurrentCartridge = jrnCurrentCartridge;
    }

    /**
     * 현재 active한 카트리지 위치(1, 2, 3번 등)를 반환
     */
    public int getJrnCurrentCartridge() {
        return jrnCurrentCartridge;
    }
    /*===================== JNL =====================*/

    /*===================== REC =====================*/
    /**
     * 용지 없음 여부 반환
     */
    public synchronized boolean isRecEmpty() {
        // Reports empty only when the receipt has an empty sensor. Without the sensor a stored
        // true reads as false.
        if (capRecEmptySensor) {
            if (recEmpty) {
                return true;
            }
        }
        return false;
    }

    /**
     * 용지 없음 여부 설정
     */
    public synchronized void setRecEmpty(boolean recEmpty) {
        this.recEmpty = recEmpty;
        // As with the cover, the checker latches on empty and is not cleared by a later false.
        // This happens even when capRecEmptySensor is false.
        if (recEmpty == true) {
            this.recEmptyChecker = true;
        }
    }

    /**
     * 용지 없음이 발생했는지 여부 반환
     */
    public synchronized boolean isRecEmptyChecker() {
        // Not gated by capRecEmptySensor, unlike isRecEmpty.
        return recEmptyChecker;
    }

    /**
     * 용지 없음이 발생했는지 여부 리셋
     */
    public synchronized void resetRecEmptyChecker() {
        recEmptyChecker = false;
    }

    /**
     * REC 레터 퀄리티 설정여부 반환
     */
    public synchronized boolean isRecLetterQuality() {
        return recLetterQuality;
    }

    /**
     * REC 레터 퀄리티 설정여부 설정
     */
    public synchronized void setRecLetterQuality(boolean recLetterQuality) {
        this.recLetterQuality = recLetterQuality;
    }


    /**
     * 라인 당 문자 수 반환
     */
    public synchronized int getRecLineChars() {
        return recLineChars;
    }

    /**
     * 라인 당 문자 수 설정.
     * 목록의 첫 두 값 중 요청 값에 가까운 쪽으로 설정한다.
     */
    public synchronized void setRecLineChars(int recLineChars) throws JposException {
        // The list is parsed before anything is assigned. A null list, fewer than two entries or a
        // non-numeric entry therefore leaves recLineChars at its old value, and the failure
        // surfaces as the JposException thrown below.
        try{
            // Only the first two comma-separated entries are read, and any later entries are
            // ignored. Entries must be plain integers with no surrounding spaces, because
            // Integer.parseInt rejects a value like " 56".
            String[] recLineCharList = getRecLineCharsList().split(",");
            int FontA = Integer.parseInt(recLineCharList[0]);
            int FontB = Integer.parseInt(recLineCharList[1]);

            // A request at or below the midpoint of the first two list entries snaps to the first
            // entry, and one above it snaps to the second. Integer division rounds the midpoint
            // down. With "42,56" the midpoint is 42 + 14/2 = 49, so 49 gives 42 and 50 gives 56. A
            // negative request matches neither branch and leaves recLineChars unchanged without
            // raising an error.
            if (recLineChars >= 0 && recLineChars <= FontA + (FontB - FontA) / 2) {
                this.recLineChars = FontA ;
            }else if(recLineChars > FontA + (FontB - FontA) / 2){
                this.recLineChars = FontB;
            }
            return;
        }catch (Exception e){
            // The cause's message is concatenated with "", so a null message becomes the text
            // "null".
            throw new JposException(106, e.getMessage() + "");
        }

    }

    /**
     * 라인 당 문자 수 목록 반환
     */
    public synchronized String getRecLineCharsList() {
        return recLineCharsList;
    }

    /**
     * 라인 당 문자 수 목록 설정
     */
    public synchronized void setRecLineCharsList(String recLineCharsList) {
        this.recLineCharsList = recLineCharsList;
    }

    /**
     * 프린터 라인 높이(pixel) 반환
     */
    public synchronized int getRecLineHeight() {
        return recLineHeight;
    }


    /**
     * 프린터 라인 높이(pixel) 설정
     */
    public synchronized void setRecLineHeight(int recLineHeight) {
        this.recLineHeight = recLineHeight;
        // Every change is written to the log as a hint, which adds one log line per call.
        LogManager.getInstance().writeHint("recLineHeight : "  + recLineHeight);
    }


    /**
     * 라인 간격(pixel) 반환
     */
    public synchronized int getRecLineSpacing() {
        return recLineSpacing;
    }


    /**
     * 라인 간격(pixel) 설정
     */
    public synchronized void setRecLineSpacing(int recLineSpacing) {
        this.recLineSpacing = recLineSpacing;
        // Every change is written to the log as a hint.
        LogManager.getInstance().writeHint("recLineSpacing : "  + recLineSpacing);
    }


    /**
     * 남은 카팅 라인 반환
     */
    public synchronized int getRecLinesToPaperCut() {
        return recLinesToPaperCut;
    }


    /**
     * 남은 카팅 라인 설정
     */
    public synchronized void setRecLinesToPaperCut(int recLinesToPaperCut) {
        this.recLinesToPaperCut = recLinesToPaperCut;
    }


    /**
     * 한 라인의 폭 반환
     */
    public synchronized int getRecLineWidth() {
        return recLineWidth;
    }

    /**
     * 한 라인의 폭 설정
     */
    public synchronized void setRecLineWidth(int recLineWidth) {
        this.recLineWidth = recLineWidth;
        // Every change is written to the log as a hint.
        LogManager.getInstance().writeHint("recLineWidth : "  + recLineWidth);
    }


    /**
     * RecNearEnd 반환
     */
    public synchronized boolean isRecNearEnd() {
        // Reports near-end only when the receipt has a near-end sensor.
        if (capRecNearEndSensor) {
            if (recNearEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * RecNearEnd 설정
     */
    public synchronized void setRecNearEnd(boolean recNearEnd) {
        // Stored even without a near-end sensor; isRecNearEnd hides the value in that case.
        this.recNearEnd = recNearEnd;
    }


    /**
     * sideways 인쇄 최대 라인 수 반환
     */
    public synchronized int getRecSidewaysMaxLines() {
        return recSidewaysMaxLines;
    }

    /**
     * sideways 인쇄 최대 라인 수 설정
     */
    public synchronized void setRecSidewaysMaxLines(int recSidewaysMaxLines) {
        this.recSidewaysMaxLines = recSidewaysMaxLines;
    }


    /**
     * sideways 인쇄 한 라인 최대 문자 수 반환
     */
    public synchronized int getRecSidewaysMaxChars() {
        return recSidewaysMaxChars;
    }

    /**
     * sideways 인쇄 한 라인 최대 문자 수 설정
     */
    public synchronized void setRecSidewaysMaxChars(int recSidewaysMaxChars) {
        this.recSidewaysMaxChars = recSidewaysMaxChars;
    }


    /**
     * 잉크 카트리지 상태 반환
     */
    public synchronized int getRecCartridgeState() {
        return recCartridgeState;
    }

    /**
     * 잉크 카트리지 상태 설정
     */
    public synchronized void setRecCartridgeState(int recCartridgeState) {
        this.recCartridgeState = recCartridgeState;
    }

    public synchronized String getRecBarCodeRotationList() {
        return recBarCodeRotationList;
    }

    public synchronized void setRecBarCodeRotationList(String recBarCodeRotationList) {
        this.recBarCodeRotationList = recBarCodeRotationList;
    }

    public synchronized String getRecBitmapRotationList() {
        return recBitmapRotationList;
    }


    public synchronized void setRecBitmapRotationList(String recBitmapRotationList) {
        this.recBitmapRotationList = recBitmapRotationList;
    }

    /**
     * 현재 active한 카트리지 위치(1, 2, 3번 등)를 반환
     */
    public synchronized int getRecCurrentCartridge() {
        return recCurrentCartridge;
    }

    /**
     * 현재 active한 카트리지 위치(1, 2, 3번 등)를 설정
     */
    public synchronized void setRecCurrentCartridge(int recCurrentCartridge) {
        this.recCurrentCartridge = recCurrentCartridge;
    }
    /*===================== REC =====================*/

    /*===================== SLP =====================*/
    /**
     * SLP empty 여부 설정
     */
    public void setSlpEmpty(boolean slpEmpty) {
        this.slpEmpty = slpEmpty;
    }

    /**
     * SLP empty 여부 리턴
     */
    public boolean isSlpEmpty() {
        // Unlike isRecEmpty, this is not gated by capSlpEmptySensor.
        return slpEmpty;
    }

    /**
     * Letter Quality 모드 설정
     */
    public void setSlpLetterQuality(boolean slpLetterQuality) {
        this.slpLetterQuality = slpLetterQuality;
    }

    /**
     * Letter Quality 모드 반환
     */
    public boolean isSlpLetterQuality() {
        return slpLetterQuality;
    }

    /**
     * 지원하는 character per 한 라인 설정
     */
    public void setSlpLineChars(int slpLineChars) {
        this.slpLineChars = slpLineChars;
    }

    /**
     * 지원하는 character per 한 라인 반환
     */
    public int getSlpLineChars() {
        return slpLineChars;
    }

    /**
     * 지원하는 Chars per Line list 설정
     */
    public void setSlpLineCharsList(String slpLineCharsList) {
        this.slpLineCharsList = slpLineCharsList;
    }

    /**
     * 지원하는 Chars per Line list 반환
     */
    public String getSlpLineCharsList() {
        return slpLineCharsList;
    }

    /**
     * 현재 line 높이(pixel) 설정
     */
    public void setSlpLineHeight(int slpLineHeight) {
        this.slpLineHeight = slpLineHeight;
    }

    /**
     * 현재 line 높이(pixel) 반환
     */
    public int getSlpLineHeight() {
        return slpLineHeight;
    }

    /**
     * full slip에서 end까지 도달하는데 거리 설정
     */
    public void setSlpLinesNearEndToEnd(int slpLinesNearEndToEnd) {
        this.slpLinesNearEndToEnd = slpLinesNearEndToEnd;
    }

    /**
     * full slip에서 end까지 도달하는데 거리 반환
     */
    public int getSlpLinesNearEndToEnd() {
        return slpLinesNearEndToEnd;
    }

    /**
     * Lines Spacing 설정
     */
    public void setSlpLineSpacing(int slpLineSpacing) {
        this.slpLineSpacing = slpLineSpacing;
    }

    /**
     * Lines Spacing 반환
     */
    public int getSlpLineSpacing() {
        return slpLineSpacing;
    }

    /**
     * 라인 넓이 설정
     */
    public void setSlpLineWidth(int slpLineWidth) {
        this.slpLineWidth = slpLineWidth;
    }

    /**
     * 라인 넓이 반환
     */
    public int getSlpLineWidth() {
        return slpLineWidth;
    }

    /**
     * MaxLines 설정
     */
    public void setSlpMaxLines(int slpMaxLines) {
        this.slpMaxLines = slpMaxLines;
    }

    /**
     * MaxLines 반환
     */
    public int getSlpMaxLines() {
        return slpMaxLines;
    }

    /**
     * SlpNearEnd 설정
     */
    public void setSlpNearEnd(boolean slpNearEnd) {
        this.slpNearEnd = slpNearEnd;
    }

    /**
     * SlpNearEnd 반환
     */
    public boolean isSlpNearEnd() {
        // Unlike isRecNearEnd, this is not gated by capSlpNearEndSensor.
        return slpNearEnd;
    }

    /**
     * SlpSidewaysMaxChars 설정
     */
    public void setSlpSidewaysMaxChars(int slpSidewaysMaxChars) {
        this.slpSidewaysMaxChars = slpSidewaysMaxChars;
    }

    /**
     * SlpSidewaysMaxChars 반환
     */
    public int getSlpSidewaysMaxChars() {
        return slpSidewaysMaxChars;
    }

    /**
     * SlpSidewaysMaxLines 설정
     */
    public void setSlpSidewaysMaxLines(int slpSidewaysMaxLines) {
        this.slpSidewaysMaxLines = slpSidewaysMaxLines;
    }

    /**
     * SlpSidewaysMaxLines 반환
     */
    public int getSlpSidewaysMaxLines() {
        return slpSidewaysMaxLines;
    }

    /**
     * SlpCartridgeState 설정
     */
    public void setSlpCartridgeState(int slpCartridgeState) {
        this.slpCartridgeState = slpCartridgeState;
    }

    /**
     * SlpCartridgeState 반환
     */
    public int getSlpCartridgeState() {
        return slpCartridgeState;
    }

    /**
     * SlpPrintSide 설정
     */
    public void setSlpPrintSide(int slpPrintSide) {
        this.slpPrintSide = slpPrintSide;
    }

    /**
     * SlpPrintSide 반환
     */
    public int getSlpPrintSide() {
        return slpPrintSide;
    }

    /**
     * SlpBarCodeRotationList 설정
     */
    public void setSlpBarCodeRotationList(String slpBarCodeRotationList) {
        this.slpBarCodeRotationList = slpBarCodeRotationList;
    }

    /**
     * SlpBarCodeRotationList 반환
     */
    public String getSlpBarCodeRotationList() {
        return slpBarCodeRotationList;
    }

    /**
     * SlpBitmapRotationList 설정
     */
    public void setSlpBitmapRotationList(String slpBitmapRotationList) {
        this.slpBitmapRotationList = slpBitmapRotationList;
    }

    /**
     * SlpBitmapRotationList 반환
     */
    public String getSlpBitmapRotationList() {
        return slpBitmapRotationList;
    }

    /**
     * slpCurrentCartridge 설정
     */
    public void setSlpCurrentCartridge(int slpCurrentCartridge) {
        this.slpCurrentCartridge = slpCurrentCartridge;
    }

    /**
     * slpCurrentCartridge 반환
     */
    public int getSlpCurrentCartridge() {
        return slpCurrentCartridge;
    }
    /*===================== SLP =====================*/

    /**
     * topLogo 반환
     */
    public synchronized String getTopLogo() {
        return topLogo;
    }

    /**
     * topLogo 설정
     */
    public synchronized void setTopLogo(String topLogo) {
        this.topLogo = topLogo;
    }

    /**
     * bottomLogo 반환
     */
    public synchronized String getBottomLogo() {
        return bottomLogo;
    }

    /**
     * bottomLogo 설정
     */
    public synchronized void setBottomLogo(String bottomLogo) {
        this.bottomLogo = bottomLogo;
    }

    /**
     * downloadableBitmapSize 반환
     */
    public int getDownloadableBitmapSize() {
        return downloadableBitmapSize;
    }

    /**
     * downloadableBitmapSize 설정
     */
    public void setDownloadableBitmapSize(int downloadableBitmapSize) {
        this.downloadableBitmapSize = downloadableBitmapSize;
    }

    /**
     * error 쓰래드를 실행중인지 여부 반환
     */
    public boolean isErrorThreadRunning() {
        return errorThreadRunning;
    }

    /**
     * error 쓰래드를 실행중인지 여부 업데이트
     */
    public void setErrorThreadRunning(boolean errorThreadRunning) {
        this.errorThreadRunning = errorThreadRunning;
    }

    public synchronized int getTransactionControl() {
        return transactionControl;
    }

    public synchronized void setTransactionControl(int transactionControl) {
        this.transactionControl = transactionControl;
    }

    /**
     * pagemode 설정
     */
    public synchronized void setPagemodeControl(int pagemodeControl) {
        this.pagemodeControl = pagemodeControl;
    }

    /**
     * pagemode 반환
     */
    public synchronized int getPagemodeControl() {
        return pagemodeControl;
    }

    /**
     * 프린터 종류 설정.
     */
    public void setPrinterType(int printerType) {
        this.printerType = printerType;
    }

    /**
     * 프린터 종류 반환
     */
    public int getPrinterType() {
        return this.printerType;
    }

    /**
     * downloadable bitmap object를 2차원 배열의 idx 위치에 저장한다.
     */
    public void setSetBitmapObject(int idx, byte[] setBitmapObject) {
        // setMaxBitmapNumber must run first, otherwise the array is null and this throws
        // NullPointerException. idx must lie in 0 to maxNumber - 1. The caller's array is stored
        // by reference, so later changes to it show through.
        this.setBitmapObject[idx] = setBitmapObject;
    }

    /**
     * 저장된 downloadable bitmap object를 반환한다.
     */
    public byte[] getSetBitmapObject(int idx) {
        // Returns null for a slot that was never filled. It has the same preconditions on
        // setMaxBitmapNumber and idx as the setter.
        return this.setBitmapObject[idx];
    }

    /**
     * downloadable bitmap 저장 배열을 maxNumber 크기로 생성한다.
     */
    public void setMaxBitmapNumber(int maxNumber) {
        // Replaces the whole store, so every previously stored bitmap is dropped. A negative
        // maxNumber throws NegativeArraySizeException, and 0 makes every index invalid.
        setBitmapObject = new byte[maxNumber][];
    }

    /**
     * 출력할 문자열을 저장한다.
     */
    public void setCharacterStr(String characterStr) {
        this.characterStr = characterStr;
    }

    /**
     * 출력할 문자열을 반환한다.
     */
    public String getCharacterStr() {
        return this.characterStr;
    }

    public int getCapRecRuledLine() {
        return capRecRuledLine;
    }

    public void setCapRecRuledLine(int capRecRuledLine) {
        this.capRecRuledLine = capRecRuledLine;
    }

    public int getSlpRecRuledLine() {
        return slpRecRuledLine;
    }

    public void setSlpRecRuledLine(int slpRecRuledLine) {
        this.slpRecRuledLine = slpRecRuledLine;
    }

	public int getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(int errorResponse) {
		this.errorResponse = errorResponse;
	}
}
