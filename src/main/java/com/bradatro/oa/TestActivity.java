/*
 * Builds a sample expense-claim form from two inline XML definitions and opens it in the form
 * editor. onCreate parses the model XML into a ModelDefSet, then parses the view XML against that
 * set. It packs the main model and view definitions into a Bundle as Serializable extras under
 * "modelDef" and "viewDef" and starts EditViewActivity. No layout is ever set here, so when
 * parsing fails the stack trace is printed and this screen stays blank.
 */
package com.bradatro.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradatro.oa.ui.model.ModelDefSet;
import com.bradatro.oa.ui.model.parser.ModelDefParser;
import com.bradatro.oa.ui.view.ViewDefSet;
import com.bradatro.oa.ui.view.activity.EditViewActivity;
import com.bradatro.oa.ui.view.impl.itemdefs.parser.ViewDefParser;

import java.io.IOException;
import java.io.Serializable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Model XML with two models: "main" holds the claim header fields and "item" holds one
        // expense line. The Detail field "items" names "item" through itemModelDefId, which ties
        // each detail row to the second model. As its elements read, totalAmount sums amount over
        // items, and returnAmount gives borrowAmount minus totalAmount only when totalAmount is
        // less than borrowAmount, otherwise 0. With total 300 and borrow 500 it gives 200; with
        // total 600 and borrow 500 it gives 0. The leave field is a non-nullable Enum of three
        // choices with an initial value.
        String strModel = "<model-def>\n" +
                "    <model id=\"main\" name=\"报销单\">\n" +
                "        <field id=\"reimburseUser\" name=\"报销人\" type=\"Text\">\n" +
                "            <initial-value>\n" +
                "                <variable value=\"USER_NAME\"/>\n" +
                "            </initial-value>\n" +
                "        </field>\n" +
                "        <field id=\"reimburseOrg\" name=\"部门\" type=\"Text\">\n" +
                "            <initial-value>\n" +
                "                <variable value=\"USER_ORG\"/>\n" +
                "            </initial-value>\n" +
                "        </field>\n" +
                "        <field id=\"reimburseDate\" name=\"报销日期\" type=\"Date\">\n" +
                "            <initial-value>\n" +
                "                <variable value=\"NOW\"/>\n" +
                "            </initial-value>\n" +
                "        </field>\n" +
                "        <field id=\"items\" itemModelDefId=\"item\" name=\"费用明细\" type=\"Detail\"/>\n" +
                "        <field dataType=\"Number\" id=\"totalAmount\" name=\"总金额\" type=\"Calculate\">\n" +
                "            <expr>\n" +
                "                <call function=\"sum\">\n" +
                "\t\t\t\t\t<string value=\"items\"/>\n" +
                "\t\t\t\t\t<string value=\"amount\"/>\n" +
                "\t\t\t\t</call>\n" +
                "            </expr>\n" +
                "        </field>\n" +
                "        <field dataType=\"Number\" id=\"borrowAmount\" name=\"借款金额\" type=\"Number\">\n" +
                "            <initial-value>\n" +
                "                <number value=\"0\"/>\n" +
                "            </initial-value>\n" +
                "        </field>\n" +
                "        <field dataType=\"Number\" id=\"returnAmount\" name=\"应退金额\" type=\"Calculate\">\n" +
                "            <expr>\n" +
                "                <if-then-else>\n" +
                "\t\t\t\t\t<less-than>\n" +
                "\t\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t\t<string value=\"totalAmount\"/>\n" +
                "\t\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t\t<string value=\"borrowAmount\"/>\n" +
                "\t\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t</less-than>\n" +
                "\t\t\t\t\t<subtract>\n" +
                "\t\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t\t<string value=\"borrowAmount\"/>\n" +
                "\t\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t\t<string value=\"totalAmount\"/>\n" +
                "\t\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t</subtract>\n" +
                "\t\t\t\t\t<number value=\"0\"/>\n" +
                "\t\t\t\t</if-then-else>\n" +
                "            </expr>\n" +
                "        </field>\n" +
                "\t\t<field id=\"leave\" name=\"请假类型\" type=\"Enum\" nullable=\"false\">\n" +
                "\t\t   <enum_fields>\n" +
                "\t\t\t   <enum_field_item name =\"事假\"/>\n" +
                "\t\t\t   <enum_field_item name =\"病假\"/>\n" +
                "\t\t\t   <enum_field_item name =\"其它\"/>\n" +
                "\t\t   </enum_fields>\n" +
                "\t\t   <initial-value>\n" +
                "                <string value=\"病假\"/>\n" +
                "           </initial-value>\n" +
                "\t\t</field>\n" +
                "    </model>\n" +
                "    <model id=\"item\" name=\"费用明细\">\n" +
                "        <summary-desc>\n" +
                "            <call function=\"concat\">\n" +
                "\t\t\t\t<call function=\"format\">\n" +
                "\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t<string value=\"amountDate\"/>\n" +
                "\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t<string value=\"yyyy年MM月dd日\"/>\n" +
                "\t\t\t\t</call>\n" +
                "\t\t\t\t<if-then-else>\n" +
                "\t\t\t\t\t<call function=\"isEmpty\">\n" +
                "\t\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t\t<string value=\"remark\"/>\n" +
                "\t\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t<string value=\"\"/>\n" +
                "\t\t\t\t\t<call function=\"concat\">\n" +
                "\t\t\t\t\t\t<string value=\"，\"/>\n" +
                "\t\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t\t<string value=\"remark\"/>\n" +
                "\t\t\t\t\t\t</call>\t\t\t\t\t\t\n" +
                "\t\t\t\t\t</call>\n" +
                "\t\t\t\t</if-then-else>\n" +
                "\t\t\t</call>\n" +
                "        </summary-desc>\n" +
                "        <detail-desc>\n" +
                "            <call function=\"concat\">\n" +
                "\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t<string value=\"usage\"/>\n" +
                "\t\t\t\t</call>\n" +
                "\t\t\t\t<string value=\" \"/>\n" +
                "\t\t\t\t<call function=\"format\">\n" +
                "\t\t\t\t\t<call function=\"getModelProperty\">\n" +
                "\t\t\t\t\t\t<string value=\"amount\"/>\n" +
                "\t\t\t\t\t</call>\n" +
                "\t\t\t\t\t<string value=\"#,##0.00\"/>\n" +
                "\t\t\t\t</call>\n" +
                "\t\t\t\t<string value=\"元\"/>\n" +
                "\t\t\t</call>\n" +
                "        </detail-desc>\n" +
                "        <field id=\"amountDate\" name=\"日期\" nullable=\"false\" type=\"Date\"/>\n" +
                "        <field dataType=\"Number\" id=\"amount\" name=\"金额\" nullable=\"false\" type=\"Number\"/>\n" +
                "        <field id=\"usage\" length=\"255\" name=\"用途\" nullable=\"false\" type=\"Text\"/>\n" +
                "        <field id=\"remark\" length=\"255\" name=\"备注\" nullable=\"false\" type=\"Text\"/>\n" +
                "    </model>\n" +
                "</model-def>";

        // View XML binding edit controls to model fields, so each bindField must equal a field id
        // declared in the model named by that view's modelDef. mainView maps to model "main" and
        // shows the computed totals as read-only Labels formatted #,##0.00, so 1234.5 shows as
        // 1,234.50. The items list names itemView, declared below it, as the layout for each row,
        // and itemView maps to model "item". The Enum field leave is shown as a DropList.
        String strMain = "<view-def>\n" +
                "\t<view id=\"mainView\" modelDef=\"main\">\n" +
                "\t\t<edit-object bindField=\"reimburseUser\" type=\"Label\"/>\n" +
                "\t\t<edit-object bindField=\"reimburseOrg\" type=\"Label\"/>\n" +
                "\t\t<edit-object bindField=\"reimburseDate\" format=\"yyyy-MM-dd\" type=\"Label\"/>\n" +
                "\t\t<edit-object bindField=\"items\" itemViewDef=\"itemView\" type=\"ListModel\"/>\n" +
                "\t\t<edit-object bindField=\"totalAmount\" format=\"#,##0.00\" type=\"Label\"/>\n" +
                "\t\t<edit-object bindField=\"borrowAmount\" type=\"Number\"/>\n" +
                "\t\t<edit-object bindField=\"returnAmount\" format=\"#,##0.00\" type=\"Label\"/>\n" +
                "\t\t<edit-object bindField=\"leave\" type=\"DropList\"/>\n" +
                "\t</view>\n" +
                "\t<view id=\"itemView\" modelDef=\"item\">\n" +
                "\t\t<edit-object bindField=\"amountDate\" type=\"Date\"/>\n" +
                "\t\t<edit-object bindField=\"amount\" type=\"Number\"/>\n" +
                "\t\t<edit-object bindField=\"usage\" type=\"Text\"/>\n" +
                "\t\t<edit-object bindField=\"remark\" type=\"Text\"/>\n" +
                "\t</view>\n" +
                "</view-def>";

        // Filled by ModelDefParser.parse and then read by ViewDefParser.parse, so it has to be
        // populated before the view parse runs.
        final ModelDefSet modelDefSet = new ModelDefSet();

        try {
            ModelDefParser.parse(strModel,modelDefSet);
            final ViewDefSet viewDefSet = new ViewDefSet();
            // Receives the already filled model set so view definitions can resolve their modelDef
            // and bindField references against it. This is why it runs only after the model parse
            // above.
            ViewDefParser.parse(strMain,viewDefSet,modelDefSet);
            Intent intent =new Intent(TestActivity.this, EditViewActivity.class);
            Bundle bundle=new Bundle();
            // Bundle.putSerializable needs a Serializable, so both definitions are cast. The cast
            // throws ClassCastException at run time if a definition type does not implement
            // Serializable. The keys "modelDef" and "viewDef" are the names the receiving screen
            // must read them under.
            bundle.putSerializable("modelDef", (Serializable) modelDefSet.getMainModelDef());
            bundle.putSerializable("viewDef", (Serializable) viewDefSet.getMainViewDef());
            intent.putExtras(bundle);
            // Reached only when both parses succeed. This activity is not finished, so pressing
            // back from the editor returns to this blank screen.
            startActivity(intent);
        } catch (IOException e) {
            // Each of the three parse failures is only printed. No intent is started and no
            // content view is set, so the user is left on an empty screen.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }
}
