package com.elvator.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.elvator.common.DialogActivity;
import com.elvator.start.AppTest;
import com.elvator.start.Finger;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.TextInputDialog;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DialogsTest extends AppTest {
	@Test
	public void confirmDialogTakesAYesOrANo() {
		DialogActivity screen = open(DialogActivity.class, null);
		List<Boolean> answers = new ArrayList<>();
		ConfirmDialog.showConfirm(screen, "确定退出吗？", answers::add);
		assertTrue(heard().contains("确定退出吗？,右滑确定,左滑取消"));
		Finger.swipe(screen, 200, 0);
		assertNull(Finger.dialog());
		ConfirmDialog.showConfirm(screen, "确定退出吗？", answers::add);
		Finger.swipe(screen, -200, 0);
		assertEquals(List.of(true, false), answers);
	}

	@Test
	public void textInputDialogTakesTypedTextAndItsDeleteAndSaveLabels() {
		DialogActivity screen = open(DialogActivity.class, null);
		List<String> texts = new ArrayList<>();
		TextInputDialog.show(screen, "请输入姓名", null, InputType.TYPE_CLASS_TEXT, null, texts::add);
		EditText field = Finger.dialog().findViewById(ViewIds.editText);
		field.append("张三丰");
		Finger.dialog().findViewById(ViewIds.leftLabel).performClick();
		assertTrue(heard().contains("删除 丰"));
		Finger.dialog().findViewById(ViewIds.rightLabel).performClick();
		assertEquals(List.of("张三"), texts);
		assertNull(Finger.dialog());
	}

	@Test
	public void textInputDialogDeletesAndSavesBySwipesOverItsTextField() {
		DialogActivity screen = open(DialogActivity.class, null);
		List<String> texts = new ArrayList<>();
		TextInputDialog.show(screen, "请输入姓名", "张三丰", InputType.TYPE_CLASS_TEXT, null, texts::add);
		Finger.swipe(screen, -200, 0);
		assertTrue(heard().contains("删除 丰"));
		Finger.swipe(screen, 200, 0);
		assertEquals(List.of("张三"), texts);
	}
}
