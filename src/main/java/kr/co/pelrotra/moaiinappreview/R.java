package kr.co.pelrotra.moaiinappreview;

public final class R {
	private R() {}
}
